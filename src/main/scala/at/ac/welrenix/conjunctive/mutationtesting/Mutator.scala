/*
 * Generates mutants of a contract for mutation testing. mutate clears the shared mutants list and
 * hands the contract to searchForMutatables. That method walks the guarantee and, at each
 * expression node, asks applyMutation for one full-contract copy per fault that the node's kind
 * allows. applyMutation rebuilds the whole original tree and swaps in the mutated operator,
 * constant or identifier wherever a node is == to the target. Faults travel between the two
 * methods as short strings such as plus, minus, ne or l, so both methods must agree on every name.
 * Results gather in a var on the object, so calls to mutate must not overlap.
 */
package at.ac.welrenix.conjunctive.mutationtesting

import at.ac.welrenix.conjunctive.translation._
import at.ac.welrenix.conjunctive.api.DB

object Mutator {

	/**
	 * Holds the mutants of the current mutate call, each a complete Contract. New mutants are
	 * prepended, so the nodes visited last in the walk come first in the list.
	 */
	var mutants: List[Contract] = List()

	/**
	 * Returns every mutant of contr. Each one differs from contr at one mutation site, or at every
	 * subtree that is == to that site.
	 */
	def mutate(contr: Contract): List[Contract] = {
		// Cleared first so that mutants of an earlier contract are not returned again.
		mutants = List()
		// The contract is both the tree to walk and the original that each mutant is rebuilt from.
		// The rebuilt tree this call returns is discarded; only its side effect on mutants is
		// used.
		searchForMutatables(contr, contr)
		// Example for the guarantee 2 + 3: Add prepends Sub, Div and Mult, then 2 prepends 3 + 3
		// and 1 + 3, then 3 prepends 2 + 4 and 2 + 2. That gives seven mutants, with the right
		// operand's mutants first.
		mutants
	}

	// Walks the guarantee of the contract and collects one mutated contract per applicable fault of each node
	def searchForMutatables(original: AST, t: AST): AST = t match {
		// The requirements are copied unchanged, and only the design is searched.
		case Contract(reqs, des) =>
			Contract(reqs, searchForMutatables(original, des).asInstanceOf[Design])
		// Only the guarantee is searched, so the assumption never serves as a mutation site.
		// applyMutation still rebuilds the assumption in every mutant.
		case Design(ass, guar) =>
			Design(ass, searchForMutatables(original, guar).asInstanceOf[Guarantee])
		case Guarantee(exp) =>
			Guarantee(searchForMutatables(original, exp).asInstanceOf[Expression])
		// Reached only when this method is called directly on an Assumption, because the Design
		// case skips the assumption.
		case Assumption(exp) =>
			Assumption(searchForMutatables(original, exp).asInstanceOf[Expression])
		case BooleanConstant(value) =>
			// The cast to Contract holds because original is the Contract passed in by mutate, and
			// applyMutation always rebuilds from that root. The empty fault string is ignored by
			// the Boolean, logical and negation rewrites.
			mutants = applyMutation(t, original, "").asInstanceOf[Contract] :: mutants
			BooleanConstant(value)
		// Logical connectives get one mutant each, then their operands are searched. And and Or
		// swap with each other, and so do Implies and Biimplies.
		case AndExpression(left, right) =>
			mutants = applyMutation(t, original, "").asInstanceOf[Contract] :: mutants
			AndExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		case OrExpression(left, right) =>
			mutants = applyMutation(t, original, "").asInstanceOf[Contract] :: mutants
			OrExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		case ImpliesExpression(left, right) =>
			mutants = applyMutation(t, original, "").asInstanceOf[Contract] :: mutants
			ImpliesExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		case BiimpliesExpression(left, right) =>
			mutants = applyMutation(t, original, "").asInstanceOf[Contract] :: mutants
			BiimpliesExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		// Numeric constants get two mutants, the value plus one and the value minus one; for
		// example, 5 yields 6 and 4.
		case ConstantIntegerExpression(value) =>
			mutants = applyMutation(t, original, "plus").asInstanceOf[Contract] ::
				applyMutation(t, original, "minus").asInstanceOf[Contract] :: mutants
			ConstantIntegerExpression(value)
		case ConstantDoubleExpression(value) =>
			mutants = applyMutation(t, original, "plus").asInstanceOf[Contract] ::
				applyMutation(t, original, "minus").asInstanceOf[Contract] :: mutants
			ConstantDoubleExpression(value)
		case IdentifierExpression(name, prim) =>
			// The identifier's type comes from the symbol table and is compared as text. Int gives
			// x + 1 and x - 1, Bool gives not x, and any other type adds no mutant while the
			// identifier is kept as it is.
			if (DB.symbolTable.get.getType(name).toString == "Int") {
				mutants = applyMutation(t, original, "plus").asInstanceOf[Contract] ::
					applyMutation(t, original, "minus").asInstanceOf[Contract] :: mutants
			}
			else if (DB.symbolTable.get.getType(name).toString == "Bool") {
				mutants = applyMutation(t, original, "neg").asInstanceOf[Contract] :: mutants
			}
			IdentifierExpression(name, prim)
		// Each arithmetic operator gets three mutants, one for each of the other three operators.
		// Each fault name must lead to a different operator in applyMutation's case for that node.
		case AddExpression(left, right) =>
			mutants = applyMutation(t, original, "minus").asInstanceOf[Contract] ::
				applyMutation(t, original, "div").asInstanceOf[Contract] ::
				applyMutation(t, original, "mult").asInstanceOf[Contract] :: mutants
			AddExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		case SubExpression(left, right) =>
			mutants = applyMutation(t, original, "add").asInstanceOf[Contract] ::
				applyMutation(t, original, "div").asInstanceOf[Contract] ::
				applyMutation(t, original, "mult").asInstanceOf[Contract] :: mutants
			SubExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		// For Mult, the name add has no branch of its own in applyMutation. It falls to the final
		// else there, which also yields Add.
		case MultExpression(left, right) =>
			mutants = applyMutation(t, original, "add").asInstanceOf[Contract] ::
				applyMutation(t, original, "minus").asInstanceOf[Contract] ::
				applyMutation(t, original, "div").asInstanceOf[Contract] :: mutants
			MultExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		case DivExpression(left, right) =>
			mutants = applyMutation(t, original, "add").asInstanceOf[Contract] ::
				applyMutation(t, original, "minus").asInstanceOf[Contract] ::
				applyMutation(t, original, "mult").asInstanceOf[Contract] :: mutants
			DivExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		// Equality and inequality each get a single mutant, the flip to the other operator.
		case EqualsExpression(left, right) =>
			mutants = applyMutation(t, original, "ne").asInstanceOf[Contract] :: mutants
			EqualsExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		case NotEqualsExpression(left, right) =>
			mutants = applyMutation(t, original, "e").asInstanceOf[Contract] :: mutants
			NotEqualsExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		// Each ordering comparison gets five mutants, one for each relational operator other than
		// its own. For >=, the fault g reaches the final else of applyMutation's case and gives >.
		case GreaterEqualsExpression(left, right) =>
			mutants = applyMutation(t, original, "ne").asInstanceOf[Contract] ::
				applyMutation(t, original, "le").asInstanceOf[Contract] ::
				applyMutation(t, original, "e").asInstanceOf[Contract] ::
				applyMutation(t, original, "l").asInstanceOf[Contract] ::
				applyMutation(t, original, "g").asInstanceOf[Contract] :: mutants

			GreaterEqualsExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		case LessEqualsExpression(left, right) =>
			mutants = applyMutation(t, original, "ne").asInstanceOf[Contract] ::
				applyMutation(t, original, "e").asInstanceOf[Contract] ::
				applyMutation(t, original, "ge").asInstanceOf[Contract] ::
				applyMutation(t, original, "l").asInstanceOf[Contract] ::
				applyMutation(t, original, "g").asInstanceOf[Contract] :: mutants

			LessEqualsExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		// For >, the fault le has no explicit branch in applyMutation and reaches the else, which
		// gives <=.
		case GreaterExpression(left, right) =>
			mutants = applyMutation(t, original, "ne").asInstanceOf[Contract] ::
				applyMutation(t, original, "le").asInstanceOf[Contract] ::
				applyMutation(t, original, "ge").asInstanceOf[Contract] ::
				applyMutation(t, original, "e").asInstanceOf[Contract] ::
				applyMutation(t, original, "l").asInstanceOf[Contract] :: mutants
			GreaterExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		case LessExpression(left, right) =>
			mutants = applyMutation(t, original, "ne").asInstanceOf[Contract] ::
				applyMutation(t, original, "le").asInstanceOf[Contract] ::
				applyMutation(t, original, "ge").asInstanceOf[Contract] ::
				applyMutation(t, original, "e").asInstanceOf[Contract] ::
				applyMutation(t, original, "g").asInstanceOf[Contract] :: mutants
			LessExpression(searchForMutatables(original, left).asInstanceOf[Expression],
				searchForMutatables(original, right).asInstanceOf[Expression])
		// Negation and not each get one mutant that drops the operator, so not p becomes p. The
		// operand is then searched for more sites.
		case NegateExpression(exp) =>
			mutants = applyMutation(t, original, "").asInstanceOf[Contract] :: mutants
			NegateExpression(searchForMutatables(original, exp).asInstanceOf[Expression])
		case NotExpression(exp) =>
			mutants = applyMutation(t, original, "").asInstanceOf[Contract] :: mutants
			NotExpression(searchForMutatables(original, exp).asInstanceOf[Expression])
		// Any other node kind is printed, then ??? throws NotImplementedError, which aborts the
		// whole mutate call.
		case _ => println(t); ???
	}

	// Rebuilds current, replacing the node equal to mutateable by its mutation for the given fault
	def applyMutation(mutateable: AST, current: AST, fault: String): AST =
		// A node matches when it is == to mutateable. Every matching subtree in current is
		// rewritten, so a subexpression that occurs twice, such as x in x + x, changes in both
		// places in one mutant.
		if (current == mutateable) current match {
			// Boolean constants ignore the fault and flip their value.
			case BooleanConstant(value) => BooleanConstant(!value)
			// The operator is swapped and both operands pass through applyMutation again. That
			// call only copies them, because no child can equal the node that contains it.
			case AndExpression(left, right) =>
				OrExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
					applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case OrExpression(left, right) =>
				AndExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
					applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case ImpliesExpression(left, right) =>
				BiimpliesExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
					applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case BiimpliesExpression(left, right) =>
				ImpliesExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
					applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			// The fault plus adds one, and every other name, minus included, subtracts one: 7
			// becomes 8 with plus and 6 with minus.
			case ConstantIntegerExpression(value) =>
				if (fault == "plus")
					ConstantIntegerExpression(value + 1)
				else
					ConstantIntegerExpression(value - 1)
			// Doubles follow the same rule, so 2.5 becomes 3.5 or 1.5.
			case ConstantDoubleExpression(value) =>
				if (fault == "plus")
					ConstantDoubleExpression(value + 1)
				else
					ConstantDoubleExpression(value - 1)
			// The last branch acts as the default: Add becomes Mult for mult or for any name not
			// matched above.
			case AddExpression(left, right) =>
				if (fault == "minus")
					SubExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "div")
					DivExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else
					MultExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case SubExpression(left, right) =>
				if (fault == "add")
					AddExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "div")
					DivExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else
					MultExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case MultExpression(left, right) =>
				if (fault == "minus")
					SubExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "div")
					DivExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else
					AddExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case DivExpression(left, right) =>
				if (fault == "minus")
					SubExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "add")
					AddExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else
					MultExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			// In the comparison cases, ne means !=, e ==, le <=, ge >=, l < and g >. The final
			// else of each case takes the one operator without an explicit branch, so an unlisted
			// name also lands there; here that operator is >.
			case EqualsExpression(left, right) =>
				if (fault == "ne")
					NotEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "le")
					LessEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "ge")
					GreaterEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "l")
					LessExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else
					GreaterExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case NotEqualsExpression(left, right) =>
				if (fault == "e")
					EqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "le")
					LessEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "ge")
					GreaterEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "l")
					LessExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else
					GreaterExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case GreaterEqualsExpression(left, right) =>
				if (fault == "ne")
					NotEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "le")
					LessEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "e")
					EqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "l")
					LessExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else
					GreaterExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case LessEqualsExpression(left, right) =>
				if (fault == "ne")
					NotEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "e")
					EqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "ge")
					GreaterEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "l")
					LessExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else
					GreaterExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case GreaterExpression(left, right) =>
				if (fault == "ne")
					NotEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "e")
					EqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "ge")
					GreaterEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "l")
					LessExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else
					LessEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case LessExpression(left, right) =>
				if (fault == "ne")
					NotEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "e")
					EqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "ge")
					GreaterEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else if (fault == "le")
					LessEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
				else
					GreaterExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression],
						applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			// The negation is removed, and the mutant keeps only the operand, copied through
			// applyMutation.
			case NegateExpression(exp) => applyMutation(mutateable, exp, fault).asInstanceOf[Expression]
			case NotExpression(exp) => applyMutation(mutateable, exp, fault).asInstanceOf[Expression]
			// The fault minus yields x - 1, neg yields not x, and plus or any other name yields x
			// + 1. The constant added or subtracted is always the integer 1, whatever the
			// identifier's type.
			case IdentifierExpression(name, prim) =>
				if (fault == "minus")
					SubExpression(IdentifierExpression(name, prim), ConstantIntegerExpression(1))
				else if (fault == "neg")
					NotExpression(IdentifierExpression(name, prim))
				else
					AddExpression(IdentifierExpression(name, prim), ConstantIntegerExpression(1))
			// Contract, Design, Guarantee, Assumption and any other unlisted kind throw
			// NotImplementedError when matched. searchForMutatables only passes expression kinds
			// that are listed above.
			case _ => ???
		}
		else current match {
			// Outside the target, the tree is copied node by node, and a Contract keeps its
			// requirements as they are.
			case Contract(reqs, des) =>
				Contract(reqs, applyMutation(mutateable, des, fault).asInstanceOf[Design])
			case Design(ass, guar) =>
				// Unlike searchForMutatables, this rebuilds both the assumption and the guarantee.
				// Any part of the assumption that is == to the target is therefore mutated as
				// well.
				Design(applyMutation(mutateable, ass, fault).asInstanceOf[Assumption], applyMutation(mutateable, guar, fault).asInstanceOf[Guarantee])
			case Guarantee(exp) =>
				Guarantee(applyMutation(mutateable, exp, fault).asInstanceOf[Expression])
			case Assumption(exp) =>
				Assumption(applyMutation(mutateable, exp, fault).asInstanceOf[Expression])
			// Leaves that are not the target are recreated with the same values.
			case BooleanConstant(value) => BooleanConstant(value)
			case AndExpression(left, right) =>
				AndExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case OrExpression(left, right) =>
				OrExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case ImpliesExpression(left, right) =>
				ImpliesExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case BiimpliesExpression(left, right) =>
				BiimpliesExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case ConstantIntegerExpression(value) => ConstantIntegerExpression(value)
			case ConstantDoubleExpression(value) => ConstantDoubleExpression(value)
			case IdentifierExpression(name, prim) =>
				IdentifierExpression(name, prim)
			case AddExpression(left, right) =>
				AddExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case SubExpression(left, right) =>
				SubExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case MultExpression(left, right) =>
				MultExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case DivExpression(left, right) =>
				DivExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case EqualsExpression(left, right) =>
				EqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case NotEqualsExpression(left, right) =>
				NotEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case GreaterEqualsExpression(left, right) =>
				GreaterEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case LessEqualsExpression(left, right) =>
				LessEqualsExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case GreaterExpression(left, right) =>
				GreaterExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case LessExpression(left, right) =>
				LessExpression(applyMutation(mutateable, left, fault).asInstanceOf[Expression], applyMutation(mutateable, right, fault).asInstanceOf[Expression])
			case NegateExpression(exp) =>
				NegateExpression(applyMutation(mutateable, exp, fault).asInstanceOf[Expression])
			case NotExpression(exp) =>
				NotExpression(applyMutation(mutateable, exp, fault).asInstanceOf[Expression])
			// Unknown node kinds throw NotImplementedError here too, so both methods must cover
			// the same node types.
			case _ => ???
		}
}
