/*
 * Keeps an immutable record of declared identifiers: each variable maps to its type and
 * controllability, and requirement names sit in a separate set. Each add returns a new table. A
 * name may appear only once across both collections, so every add checks both.
 */
package at.ac.welrenix.conjunctive.parser

class SymbolTable(varMap_ : Map[String, (Type, Controllability)], reqSet_ : Set[String]) {

  val varMap: Map[String, (Type, Controllability)] = varMap_
  val reqSet: Set[String] = reqSet_

  def addRequirement(ident: String) : SymbolTable = {
    // Variables and requirements share one namespace, so reusing either kind of name fails with
    // IllegalArgumentException.
    require(!varMap.keySet.contains(ident) && !reqSet.contains(ident), "declaring same requirements twice: " + ident)
    new SymbolTable(varMap, reqSet+ident)
  }

  def isVariable(ident: String) : Boolean = {
    varMap.contains(ident)
  }

  def isRequirement(ident: String) : Boolean = {
    reqSet.contains(ident)
  }
  
  def addVariable(ident: String, type_ : Type, controllability: Controllability) : SymbolTable = {
    require(!varMap.keySet.contains(ident) && !reqSet.contains(ident), "declaring same variable twice: " + ident)
    new SymbolTable(varMap + (ident -> (type_, controllability)), reqSet)
  }
  
  def getType(ident: String) : Type = {
    // An unknown identifier makes Option.get throw NoSuchElementException.
    varMap.get(ident).get._1
  }

  def getKind(ident: String) : Controllability = {
    if( varMap.get(ident).isEmpty )
      throw new RuntimeException( "identifier " + ident + " has no controllability" )
    else
      varMap.get(ident).get._2
  }
  
  override def equals(other: Any): Boolean = other match {
    case other: SymbolTable => varMap_.equals(other.varMap) && reqSet_.equals(other.reqSet)
    case _ => false
  }

  override def hashCode(): Int = (varMap_, reqSet_).hashCode
  
  override def toString(): String = {
    varMap_.toString + reqSet_.toString
  }
  
}
