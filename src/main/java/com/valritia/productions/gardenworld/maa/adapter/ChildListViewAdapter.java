/*
 * Declares an empty class that has no fields, methods or behavior.
 */
package com.valritia.productions.gardenworld.maa.adapter;

public class ChildListViewAdapter {
}
