/*
 * Turns an Interface node into a SymbolTable, tagging each declared variable Input, Output or
 * Internal and collecting requirement names; other nodes throw.
 */
package at.ac.welrenix.conjunctive.parser

import at.ac.welrenix.conjunctive.translation._
import sun.reflect.generics.reflectiveObjects.NotImplementedException

object SymbolTableExtractor {

  def extract(t: AST) :  SymbolTable = t match {
            
    case Interface((req, inp, out, int), initConstraint, contracts) =>

      var inp_ = inp.map(v => v.ident -> (v.type_, Input))
      var out_ = out.map(v => v.ident -> (v.type_, Output))
      var int_ = int.map(v => v.ident -> (v.type_, Internal))
      var vars = inp_.union(out_).union(int_)    
      
      // When a name repeats, toMap keeps the later entry, so internal wins over output and output
      // over input.
      new SymbolTable(vars.toMap, req.map(m => m.ident).toSet)

    case _ =>

      throw new NotImplementedException();
  
  }

}
