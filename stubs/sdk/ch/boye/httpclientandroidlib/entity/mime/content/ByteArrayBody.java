// Stand-in for httpclientandroidlib's ByteArrayBody (ch.boye.httpclientandroidlib.entity.mime.content.ByteArrayBody),
// the httpmime 4.5 ByteArrayBody under the old package name.
package ch.boye.httpclientandroidlib.entity.mime.content;

public class ByteArrayBody extends org.apache.http.entity.mime.content.ByteArrayBody implements ContentBody
{
    public ByteArrayBody(byte[] data, String filename)
    {
        super(data, filename);
    }
}
