// Stand-in for httpclientandroidlib's Header (ch.boye.httpclientandroidlib.Header).
package ch.boye.httpclientandroidlib;

/**
 * Only getValue; the library's Header also has getName and getElements.
 */
public interface Header
{
    String getValue();
}
