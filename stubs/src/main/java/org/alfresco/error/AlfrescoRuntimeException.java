// Stand-in for the repository API's AlfrescoRuntimeException: the repository's unchecked exception.
package org.alfresco.error;

public class AlfrescoRuntimeException extends RuntimeException {
    /**
     * msg is kept as given here; the repository's looks it up as a message id.
     */
    public AlfrescoRuntimeException(String msg) {
        super(msg);
    }

    public AlfrescoRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
