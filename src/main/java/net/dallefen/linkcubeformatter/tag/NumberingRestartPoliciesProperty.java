/*
 * Parses a numbering restart policy written as "policy,lower,upper" and stores it as three
 * attributes on the element. Text that does not have exactly three parts yields AnyPreviousLevel
 * with levels 1 and 1.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/*
 * 再スタートポリシー。
 */
public class NumberingRestartPoliciesProperty extends AbstractProperty {

	public NumberingRestartPoliciesProperty(String name) {
		super(name);
	}

	@Override
	public void setAttrValue(IdmsDocument idmsDoc, Element node, String value) {
		// Backslashes are stripped before splitting on commas.
		value = value.replace("\\", "");
		String restart = "AnyPreviousLevel";
		String lowLv = "1";
		String upLv = "1";
		
		String[] vals = value.split(",");
		// Input with any other number of comma-separated parts keeps all three defaults. For
		// example, "LevelRange,2,4" gives RangeOfLevels, 2, 4.
		if(vals.length == 3) {
			restart = vals[0];
			switch(restart) {
				case "SpecificLevel":
					restart = "AfterSpecificLevel";
					break;
				case "LevelRange":
					restart = "RangeOfLevels";
					break;
				default:
					restart = "AnyPreviousLevel";
					break;
			}
			
			// A level that is not an integer, such as " 2" with a leading space, keeps the default
			// 1; the parse result is used only as a check.
			try {
				Integer.parseInt(vals[1]);
				lowLv = vals[1];
			} catch(NumberFormatException e) {}
			
			try {
				Integer.parseInt(vals[2]);
				upLv = vals[2];
			} catch(NumberFormatException e) {}
		}
		
		node.setAttribute("RestartPolicy", restart);
		node.setAttribute("LowerLevel", lowLv);
		node.setAttribute("UpperLevel", upLv);
	}
}
