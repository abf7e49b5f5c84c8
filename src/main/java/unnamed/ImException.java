package unnamed;

import com.alibaba.android.ark.AIMError;

/**
 * An IM call's failure: a code (a) and its reason. -2 bad input, -4 not logged in; others come from the IM cloud.
 */
public class ImException extends Exception {

    public final int a;

    public ImException(int code, String message) {
        super(message);
        a = code;
    }

    static ImException a(AIMError error) {
        // A null error becomes code -1, so -1 marks a failure with no cloud error.
        return error == null ? new ImException(-1, "unknown error") : new ImException(error.code, error.reason);
    }

    @Override
    public String toString() {
        return "ImException{code=" + a + ", message=" + getMessage() + "}";
    }
}
