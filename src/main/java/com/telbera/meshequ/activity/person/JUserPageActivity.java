/*
 * Declares an empty class with no fields or methods.
 */
package com.telbera.meshequ.activity.person;

public class JUserPageActivity {
}
