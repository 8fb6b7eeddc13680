// Stand-in for android.support.annotation.NonNull (support-annotations, not served by the registry).
package android.support.annotation;

public @interface NonNull {
}
