/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package especial.core.homeanalytics;

public class CursorWindowAllocationException extends RuntimeException{
    public CursorWindowAllocationException(String message){
        super(message);
    }
}
