/*
 * The kind of a Sound; Sound writes its constant name into file names and parses it back.
 */
package models;

public enum SoundType {
    music, rhytm
}
