/*
 * Declares an empty public class with no fields or methods.
 */
package com.zendetra.landlordmanage.view;

public class PeopleApplyItemView {
}
