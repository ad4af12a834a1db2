/*
 * Declares SelectedFeeDialog as a class with no fields, methods or constructors of its own.
 */
package com.zendetra.landlordmanage.activity.feenew;

public class SelectedFeeDialog {

}
