/*
 * Sets or removes a condition reference attribute. An empty value removes it. Otherwise the
 * unescaped name is found or created through the ConditionManager, and its Self value is written
 * in percent-encoded form.
 */
package net.dallefen.linkcubeformatter.tag;

import net.dallefen.linkcubeformatter.ConditionManager;
import net.dallefen.linkcubeformatter.IdmsDocument;

import org.w3c.dom.Element;

/**
 * 条件を適用<br>
 */
public class AppliedConditionsAttr implements CharacterAttr
{
    private final String name;
    
    public AppliedConditionsAttr(String name)
    {
        this.name = name;
    }
    public void buildDom(IdmsDocument idmsDoc, Element element, String value)
    {
        if (value.equals(""))
        {
            element.removeAttribute(name);
        }
        else
        {
            String cName = StringUtil.removeEscYen(value);
            // 参照を検索
            ConditionManager mgr = idmsDoc.getReferentManager().getConditionManager();
            Element condNd = mgr.get(cName);
            // 新規追加
            if (condNd == null)
                condNd = mgr.createCondition(cName);

            // 参照
            String self = condNd.getAttribute("Self");
            // % is encoded first so the %3a and %20 produced next are not encoded again; for
            // example, "a:b c" becomes "a%3ab%20c".
            self = self.replace("%", "%25").replace(":", "%3a").replace(" ", "%20");
            element.setAttribute(name, self);
        }
    }
}
