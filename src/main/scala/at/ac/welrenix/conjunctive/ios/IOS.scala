/*
 * Declares an empty singleton object named IOS that has no members.
 */
package at.ac.welrenix.conjunctive
package ios

object IOS
