// Stand-in for httpclientandroidlib's MultipartEntityBuilder (ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder),
// handing on to httpmime 4.5's org.apache.http.entity.mime.MultipartEntityBuilder.
package ch.boye.httpclientandroidlib.entity.mime;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.mime.content.ContentBody;

import java.io.IOException;
import java.io.OutputStream;

public class MultipartEntityBuilder
{
    private final org.apache.http.entity.mime.MultipartEntityBuilder builder = org.apache.http.entity.mime.MultipartEntityBuilder.create();

    public static MultipartEntityBuilder create()
    {
        return new MultipartEntityBuilder();
    }

    public MultipartEntityBuilder addPart(String name, ContentBody body)
    {
        builder.addPart(name, body);
        return this;
    }

    public HttpEntity build()
    {
        final org.apache.http.HttpEntity entity = builder.build();
        // The returned entity offers only getContentType and writeTo; httpclientandroidlib's
        // HttpEntity also has getContentLength, getContent, isRepeatable and more.
        return new HttpEntity()
        {
            @Override
            public Header getContentType()
            {
                final org.apache.http.Header header = entity.getContentType();
                return new Header()
                {
                    @Override
                    public String getValue()
                    {
                        return header.getValue();
                    }
                };
            }

            @Override
            public void writeTo(OutputStream out) throws IOException
            {
                entity.writeTo(out);
            }
        };
    }
}
