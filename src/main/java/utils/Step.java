/*
 * Four named step patterns, with no fields or behavior.
 */
package utils;

public enum Step {
	LRL, RLR, QQS, ONETWOTHREE;

}
