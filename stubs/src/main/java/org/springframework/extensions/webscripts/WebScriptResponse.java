// Stand-in for Spring Surf's WebScriptResponse: the status and body of a webscript's answer.
package org.springframework.extensions.webscripts;

import java.io.IOException;
import java.io.Writer;

public interface WebScriptResponse {
    void setStatus(int status);

    Writer getWriter() throws IOException;
}
