/*
 * Stand-in for the outside "Lego" framework's form validation (com.dallalix.lego.fast.validation),
 * which no registry serves; written from CustomContentDialog, its only caller. A view of a form that
 * implements IValidation is checked by LegoValidation.
 */
package com.dallalix.lego.fast.validation;

import android.view.View;
import android.view.ViewGroup;

public interface IValidation {

    /**
     * @return null when the view's value is valid, else the message telling what is wrong
     */
    String validate();

    class ValidationUtil {
        /**
         * Registers every view under root that implements IValidation.
         */
        public static void initValidation(View root, LegoValidation validation) {
            if (root instanceof IValidation) {
                validation.add((IValidation) root);
            }
            if (root instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) root;
                for (int i = 0; i < group.getChildCount(); i++) {
                    initValidation(group.getChildAt(i), validation);
                }
            }
        }
    }
}
