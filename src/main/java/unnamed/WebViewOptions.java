/*
 * Value object holding two WebView flags and a header map, with field-by-field equality, hashing
 * and a readable toString.
 */
package unnamed;

import java.util.Map;

public final class WebViewOptions {
    public final boolean enableJavaScript;
    public final boolean enableDomStorage;
    public final Map headers;

    public WebViewOptions(
        final boolean enableJavaScript,
        final boolean enableDomStorage,
        final Map headers
    ) {
        this.enableJavaScript = enableJavaScript;
        this.enableDomStorage = enableDomStorage;
        this.headers = headers;
    }

    @Override
    public boolean equals(final Object o) {
        // The exact class must match, so subclasses never compare equal, and null gives false
        // before the identity check.
        if (o == null || !o.getClass().equals(WebViewOptions.class))
            return false;
        if (this == o)
            return true;
        final WebViewOptions other = (WebViewOptions) o;
        return FileUtils.equal(
            enableJavaScript,
            other.enableJavaScript
        ) && FileUtils.equal(
            enableDomStorage,
            other.enableDomStorage
        ) && FileUtils.equal(
            headers,
            other.headers
        );
    }

    @Override
    public int hashCode() {
        // The seed is the class's identity hash, so hash values can differ between JVM runs. Each
        // field is then folded in with a factor of 31, in the same order that equals checks them.
        int result = WebViewOptions.class.hashCode();
        result = 31 * result + FileUtils.hash(enableJavaScript);
        result = 31 * result + FileUtils.hash(enableDomStorage);
        result = 31 * result + FileUtils.hash(headers);
        return result;
    }

    @Override
    public String toString() {
        return "WebViewOptions(" +
            "enableJavaScript=" + enableJavaScript + ", " +
            "enableDomStorage=" + enableDomStorage + ", " +
            "headers=" + headers +
        ")";
    }
}
