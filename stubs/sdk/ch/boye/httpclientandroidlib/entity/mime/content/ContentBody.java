// Stand-in for httpclientandroidlib's ContentBody (ch.boye.httpclientandroidlib.entity.mime.content.ContentBody),
// the httpmime 4.5 ContentBody under the old package name.
package ch.boye.httpclientandroidlib.entity.mime.content;

public interface ContentBody extends org.apache.http.entity.mime.content.ContentBody
{
}
