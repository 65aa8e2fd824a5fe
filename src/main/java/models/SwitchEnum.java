/*
 * Two constants, View and Tempo, with no fields or methods of their own.
 */
package models;

public enum SwitchEnum {
    View, Tempo
}
