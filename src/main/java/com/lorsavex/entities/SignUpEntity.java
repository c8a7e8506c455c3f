/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.lorsavex.entities;

public class SignUpEntity {
}
