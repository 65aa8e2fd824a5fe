/*
 * The side a figure video shows; each figure is downloaded in both views at both tempos.
 */
package models;

public enum ViewFB {
    Front, Back
}
