/*
 * Shared list of menu items plus a separate display list, a selection index, an overlay offset and
 * the scroll menu currently in use. clear resets all of these; items are found by position or by
 * item id.
 */
import java.util.Vector;

public final class ItemStorage {
    Vector items = new Vector();
    public Vector displayItems = new Vector();
    int selectedIndex = -1;
    int overlayY = 10;
    private ScrollMenuItem currentMenu = new ScrollMenuItem(null);

    public final void clear() {
        overlayY = 10;
        selectedIndex = -1;
        items.removeAllElements();
        displayItems.removeAllElements();

        System.gc();
        System.out.println("System.gc() called from items_storage ");
    }

    public final int indexOfId(String id) {
        System.out.println("Sealching element with ID: (" + id + ")");
        // Linear scan returning the index of the first item whose id matches exactly, or -1 if
        // none does.
        for (int x = 0; x < items.size(); x++) {
            MenuItem item = (MenuItem)items.elementAt(x);
            if (item.getItemId().compareTo(id) == 0) {
                return x;
            }
        }
        return -1;
    }

    public final void add(MenuItem item) {
        items.addElement(item);
    }

    public final MenuItem get(int i) {
        // Any failure, such as an index out of range, yields null instead of an exception.
        try {
            return (MenuItem)items.elementAt(i);
        } catch (Exception ex) {
        }
        return null;
    }

    public final boolean setMenu(MenuItem mi) {
        // null only hides the current menu; a non-null item must be a ScrollMenuItem and is
        // appended on every call, so passing the same menu twice stores it twice.
        if (mi == null) {
            currentMenu.visible = false;
            System.out.println("(mazay_items_storage) Menu setted to FALSE!!!!!!");
            return false;
        }
        System.out.println("add NEW MENU!!!!!!");
        currentMenu = (ScrollMenuItem)mi;
        add(currentMenu);
        return true;
    }
}
