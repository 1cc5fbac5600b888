/**
 * Keeps the cause itself and prints it in printStackTrace. Each non-null part ends with a space;
 * for example, message "x" with no handler or cause gives "x ".
 */
public final class LocatedException extends Exception {

    private Throwable cause;

    public LocatedException(String message, RequestHandler handler, Throwable throwable) {
        super(((message == null) ? "" : new StringBuffer().append(message).append(" ").toString()) + ((handler == null) ? "" : new StringBuffer().append("(position:").append(handler.getPosition()).append(") ").toString()) + ((throwable == null) ? "" : new StringBuffer().append("caused by: ").append(throwable).toString()));

        this.cause = throwable;

    }

    public final void printStackTrace() {

        if (this.cause == null) {
            super.printStackTrace();
        } else {
            // Locks System.err so the header and the nested trace are not interleaved with other
            // writers that lock the same stream.
            synchronized (java.lang.System.err) {
                System.err.println(new StringBuffer().append(super.getMessage()).append("; nested exception is:").toString());

                this.cause.printStackTrace();

            }

        }

    }

}
