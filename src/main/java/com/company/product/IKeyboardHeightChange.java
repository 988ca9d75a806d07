/*
 * Callback receiving the previous and new soft keyboard heights in pixels.
 */
package com.company.product;

public interface IKeyboardHeightChange
{
    void OnKeyboardHeightChangeCb(int oldKeyboardHeight,int newKeyboardHeight);

}
