// Stand-in for App Inventor's runtime.
package com.google.appinventor.components.annotations;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface DesignerProperty {
	String editorType();
	String defaultValue() default "";
}
