/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.dralelia;

public class DataBindingTriggerClass {}
