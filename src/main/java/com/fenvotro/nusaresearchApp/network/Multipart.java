/*
 * Builds a multipart/form-data body by hand for a JSON request. getBody writes one part per text
 * field from getParams(), then one part per file from getByteData() with its file name and MIME
 * type. It ends with the closing boundary. The boundary is fixed once per request, and
 * getBodyContentType sends the same string, so the receiver can split the parts.
 */
package com.fenvotro.nusaresearchApp.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request whose body is multipart/form-data: the text fields of getParams() and the files
 * of getByteData(), each file part named by its map key.
 */
public class Multipart extends JSONObjectRequest {

    /**
     * Made from the clock when the request is constructed; every part delimiter and the content
     * type use this one value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    public Multipart(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // No JSON body is given; the getBody override below supplies the whole body.
        super(method, url, null, listener, errorListener);
    }

    /**
     * Files to send; none unless a subclass gives them.
     */
    protected Map<String, DataPart> getByteData() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // For a field name=a this writes "--" plus the boundary, a Content-Disposition
                    // line naming "name", a blank line, then "a" and CRLF.
                    write(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"\r\n"
                            + "Content-Type: " + part.getType() + "\r\n\r\n");
                    // File bytes go in raw, not through the UTF-8 text conversion used for the
                    // headers.
                    out.write(part.getContent());
                    write(out, "\r\n");
                }
            }
            // The boundary followed by two dashes marks the last part; without it the body is not
            // complete multipart.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // Whatever was written before the exception is still returned below.
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
