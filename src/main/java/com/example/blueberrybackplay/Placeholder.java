/*
 * Declares an empty final class with no fields or methods.
 */
package com.example.blueberrybackplay;

public final class Placeholder
{
}
