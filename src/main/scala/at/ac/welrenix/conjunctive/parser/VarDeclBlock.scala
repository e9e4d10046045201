/*
 * Groups the parsed requirement, input, output and internal declaration lists without adding
 * behaviour.
 */
package at.ac.welrenix.conjunctive.parser

import at.ac.welrenix.conjunctive.translation.ReqDecl
import at.ac.welrenix.conjunctive.translation.VarDecl

class VarDeclBlock(val reqs: List[ReqDecl], val inp: List[VarDecl], val outp: List[VarDecl], val internal: List[VarDecl]) {

}
