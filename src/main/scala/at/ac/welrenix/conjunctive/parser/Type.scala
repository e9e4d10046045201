package at.ac.welrenix.conjunctive
package parser

/**
 * Types which are internally implemented by scala primitives.
 */
sealed abstract class Type
/**
 * Inside this package the term Int names this object, shadowing scala.Int; types still resolve to
 * scala.Int.
 */
object Int extends Type { override def toString() = "Int" }
object Bool extends Type { override def toString() = "Bool" }
object Double extends Type { override def toString() = "Double" }
