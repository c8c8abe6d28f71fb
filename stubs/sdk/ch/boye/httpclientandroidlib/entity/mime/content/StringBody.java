// Stand-in for httpclientandroidlib's StringBody (ch.boye.httpclientandroidlib.entity.mime.content.StringBody),
// the httpmime 4.5 StringBody under the old package name.
package ch.boye.httpclientandroidlib.entity.mime.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringBody extends org.apache.http.entity.mime.content.StringBody implements ContentBody
{
    public StringBody(String text) throws UnsupportedEncodingException
    {
        super(text);
    }

    public StringBody(String text, Charset charset) throws UnsupportedEncodingException
    {
        super(text, charset);
    }
}
