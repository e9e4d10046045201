/*
 * Checks the selected contracts for consistency on an actor thread and shows the outcome in the
 * GUI. The check's boolean picks the label's message, colour and icon, and its second element
 * picks which list entries the new renderer wraps in red HTML.
 */
package at.ac.welrenix.conjunctive.gui

import scala.swing._
import at.ac.welrenix.conjunctive.api.DB
import javax.swing.ImageIcon
import java.awt.Color

class ConsistencyCheckActor(selectedIndices: Set[Int], l: Label, ListOfAllReq : ListView[Any], consistencyDepth : Integer, minInt: Integer, maxInt: Integer) 
	extends scala.actors.Actor {

	def act() {
        // Depth and integer bounds pass straight to the check; the actor exits once both widgets
        // are updated.
        val result = DB.checkConsistency(selectedIndices, consistencyDepth, minInt, maxInt)        
        l.horizontalAlignment = Alignment.Center
        l.text = if (result._1) "Contracts are consistent" else "<html>Inconsistent contracts: <br> Check marked contracts in the list.</html>"        
        if(result._1) l.foreground = Color.black else l.foreground = Color.red
  			l.iconTextGap = 5
  			if(result._1) {
  			  val img = new ImageIcon("icons/glassy-smiley-good.gif")
  			  l.icon = img
  			} else l.icon = new ImageIcon("icons/glassy-smiley-failure.gif")
        
        // mark inconsistent contracts in red
        ListOfAllReq.renderer = ListView.Renderer{e => if(result._2.contains(e)) e match {case s:String => "<html><font color = red>"+ e +"</font> </html>"} else e}        
        exit          
  }
}
