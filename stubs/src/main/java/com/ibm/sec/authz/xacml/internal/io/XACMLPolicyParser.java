// Stand-in for the XACML policy runtime's parser: reads an XACML 2.0 document with the JDK's DOM
// into the com.ibm.sec.authz.xacml.policy model (structure only, no combining or evaluation).
package com.ibm.sec.authz.xacml.internal.io;

import com.ibm.sec.authz.xacml.config.XACMLSyntaxException;
import com.ibm.sec.authz.xacml.policy.*;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XACMLPolicyParser {
	private static final String NS = "urn:oasis:names:tc:xacml:2.0:policy:schema:os";

	public XACMLPolicyParser(Properties props) {
		// The configuration properties are not needed here.
	}

	/** Returns the root PolicySet or Policy. */
	public Object parseDocument(InputStream in) throws XACMLSyntaxException {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());
			root = b.parse(in).getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new XACMLSyntaxException("Cannot read the XACML document: " + e.getMessage(), e);
		}
		if (NS.equals(root.getNamespaceURI()) && root.getLocalName().equals("PolicySet")) {
			return policySet(root);
		}
		if (NS.equals(root.getNamespaceURI()) && root.getLocalName().equals("Policy")) {
			return policy(root);
		}
		throw new XACMLSyntaxException("Root is no XACML 2.0 PolicySet or Policy: " + root.getNodeName(), null);
	}

	/**
	 * PolicyCombiningAlgId and PolicySetIdReference or PolicyIdReference children are not read,
	 * though XACML 2.0 policy sets use them.
	 */
	private PolicySet policySet(Element e) throws XACMLSyntaxException {
		List<Object> targets = new ArrayList<>();
		for (Element c : children(e, null)) {
			if (c.getLocalName().equals("PolicySet")) {
				targets.add(policySet(c));
			} else if (c.getLocalName().equals("Policy")) {
				targets.add(policy(c));
			}
		}
		return new PolicySet(target(e), targets);
	}

	/**
	 * The policy's own Target and its RuleCombiningAlgId are not read, though each XACML 2.0
	 * Policy carries both.
	 */
	private Policy policy(Element e) throws XACMLSyntaxException {
		List<Rule> rules = new ArrayList<>();
		for (Element r : children(e, "Rule")) {
			String effect = r.getAttribute("Effect");
			if (!effect.equals("Permit") && !effect.equals("Deny")) {
				throw new XACMLSyntaxException("Bad Effect of rule " + r.getAttribute("RuleId") + ": " + effect, null);
			}
			Apply function = null;
			for (Element c : children(r, "Condition")) {
				for (Element a : children(c, "Apply")) {
					function = apply(a);
				}
			}
			rules.add(new Rule(r.getAttribute("RuleId"), new Effect(effect), target(r), new Condition(function)));
		}
		return new Policy(rules);
	}

	private Target target(Element parent) throws XACMLSyntaxException {
		List<Subject> subjects = new ArrayList<>();
		List<Resource> resources = new ArrayList<>();
		List<Action> actions = new ArrayList<>();
		for (Element t : children(parent, "Target")) {
			for (Element s : grandchildren(t, "Subjects", "Subject")) {
				subjects.add(new Subject(matches(s, "SubjectMatch", SubjectMatch::new)));
			}
			for (Element r : grandchildren(t, "Resources", "Resource")) {
				resources.add(new Resource(matches(r, "ResourceMatch", ResourceMatch::new)));
			}
			for (Element a : grandchildren(t, "Actions", "Action")) {
				actions.add(new Action(matches(a, "ActionMatch", ActionMatch::new)));
			}
		}
		return new Target(subjects, resources, actions);
	}

	/**
	 * The MatchId and the attribute designator or selector of each match are dropped; only the
	 * first AttributeValue text is kept.
	 */
	private <M> List<M> matches(Element e, String name, Function<AttributeValue, M> make)
			throws XACMLSyntaxException {
		List<M> list = new ArrayList<>();
		for (Element m : children(e, name)) {
			List<Element> values = children(m, "AttributeValue");
			if (values.isEmpty()) {
				throw new XACMLSyntaxException(name + " without AttributeValue", null);
			}
			list.add(make.apply(new AttributeValue(values.get(0).getTextContent())));
		}
		return list;
	}

	private Apply apply(Element e) {
		ArrayList<Object> args = new ArrayList<>();
		for (Element c : children(e, null)) {
			String name = c.getLocalName();
			if (name.equals("Apply")) {
				args.add(apply(c));
			} else if (name.equals("AttributeValue")) {
				args.add(new AttributeValue(c.getTextContent()));
			} else if (name.endsWith("AttributeDesignator")) {
				args.add(new AttributeDesignator(c.getAttribute("AttributeId")));
			}
		}
		return new Apply(e.getAttribute("FunctionId"), args);
	}

	private static List<Element> grandchildren(Element e, String group, String name) {
		List<Element> list = new ArrayList<>();
		for (Element g : children(e, group)) {
			list.addAll(children(g, name));
		}
		return list;
	}

	/** XACML child elements of e, all of them or those with the given local name. */
	private static List<Element> children(Element e, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && NS.equals(n.getNamespaceURI())
					&& (name == null || name.equals(n.getLocalName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
