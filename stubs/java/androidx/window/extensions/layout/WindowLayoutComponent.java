// Stand-in for androidx.window.extensions.layout.WindowLayoutComponent, which is not served from
// Maven Central: the device's window-layout extensions component.
package androidx.window.extensions.layout;

public interface WindowLayoutComponent {
}
