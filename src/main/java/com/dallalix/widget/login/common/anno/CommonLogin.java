/*
 * Runtime-retained type annotation giving a login screen its endpoint, client credentials and
 * target class.
 */
package com.dallalix.widget.login.common.anno;

import android.support.annotation.DrawableRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CommonLogin {

    String url();

    String clientId();

    String clientSecret();

    Class<?> target();

    /**
     * autoFinish defaults to true; each drawable attribute below defaults to -1 when not given.
     */
    boolean autoFinish() default true;

    @DrawableRes
    int iconInput1() default -1;

    @DrawableRes
    int iconInput2() default -1;

    @DrawableRes
    int iconClear() default -1;

    @DrawableRes
    int titleLogo() default -1;
}
