/*
 * A sealed value type with integer and boolean cases, each printing only its wrapped primitive.
 */
package at.ac.welrenix.conjunctive
package parser

/**
 * Values with internal scala respresentation.
 */
sealed abstract class Value
case class IntValue(v: Int) extends Value { override def toString() = v.toString }
case class BooleanValue(v: Boolean) extends Value { override def toString() = v.toString }
