// Stand-in for android.support.annotation.Nullable (support-annotations, not served by the registry).
package android.support.annotation;

public @interface Nullable {
}
