// Stand-in for KJFrame's @BindView (org.kymjs.kjframe.ui.BindView): marks an activity field that
// KJActivity fills with findViewById(id) after setRootView(); click = true also makes the activity
// the view's OnClickListener.
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int id();

    boolean click() default false;
}
