/*
 * Declares an empty class in the utils package, with no members.
 */
package com.zendetra.landlordmanage.utils;

public class FeeDialogManager {
}
