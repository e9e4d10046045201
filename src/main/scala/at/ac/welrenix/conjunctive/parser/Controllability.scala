/*
 * Closed set of three singleton cases: Input, Output and Internal.
 */
package at.ac.welrenix.conjunctive
package parser

sealed abstract class Controllability
object Input extends Controllability
object Output extends Controllability
object Internal extends Controllability
