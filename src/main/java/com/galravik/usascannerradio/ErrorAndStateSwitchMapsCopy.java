/*
 * Empty final class with no fields, methods or explicit constructors.
 */
package com.galravik.usascannerradio;

final class ErrorAndStateSwitchMapsCopy {
}
