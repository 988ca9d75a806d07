/*
 * Declares an empty public class with no fields or methods.
 */
package com.tencent.tmgp.qqx5;

public class CTencentXGApi
{
}
