 /*
  * Declares System, a syntax tree node type that has no fields.
  */
 package at.ac.welrenix
 package conjunctive
 package translation
 
 /**
  * With no fields, any two System instances compare equal.
  */
 case class System() extends AST
