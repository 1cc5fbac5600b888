/*
 * RMS comparator that orders records by their bytes read as default-encoding strings in descending
 * order, so "b" is placed before "a".
 */
import javax.microedition.rms.RecordComparator;

public final class RecordSorter implements RecordComparator {
    public final int compare(byte[] rec1, byte[] rec2) {
        String str1 = new String(rec1);
        String str2 = new String(rec2);

        if (str1.compareTo(str2) < 0) {
            return RecordComparator.FOLLOWS; // descending order

        } else if ((str1.compareTo(str2) == 0)) {
            return RecordComparator.EQUIVALENT;

        } else {
            return RecordComparator.PRECEDES;

        }
    }

}
