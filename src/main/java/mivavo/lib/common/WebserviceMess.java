package mivavo.lib.common;

/**
 * The message between a screen and a data controller: the request or reply id, its data and a
 * result code.
 */
public class WebserviceMess {

    /**
     * Until their setters run, the id and error code read 0 and the data reads null.
     */
    private int messId;
    private Object data;
    private int errorCode;

    public int getMessId() {
        return messId;
    }

    public void setMessId(int messId) {
        this.messId = messId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
