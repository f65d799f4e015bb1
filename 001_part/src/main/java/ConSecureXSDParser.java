/*
 * Loads an XML Schema through an EMF resource set and pulls element declarations out of the
 * resulting Eclipse XSD model. loadSchemaUsingResourceSet yields the XSDSchema, and
 * globalElementList filters its top-level declarations by target namespace. The type overload of
 * localElementList delegates to the model-group overload, which recurses through nested groups.
 * The class keeps no state.
 */
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDContentTypeCategory;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTerm;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.XSDWildcard;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;
import org.eclipse.xsd.util.XSDResourceImpl;
import org.xml.sax.SAXException;

public class ConSecureXSDParser  { 
 
	public ConSecureXSDParser() {		
	}
		
	
	public XSDSchema loadSchemaUsingResourceSet(String schemaURL) throws
    ParserConfigurationException,
    SAXException,
    IOException, XPathExpressionException {  
			// Registers the factory in the global registry, so every resource set in the JVM uses
			// it for .xsd URIs, not only this one.
			Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put( "xsd", new XSDResourceFactoryImpl());
			ResourceSet resourceSet = new ResourceSetImpl();
 
			//Tell the XSD Resource Factory to track locations.
			resourceSet.getLoadOptions().put(XSDResourceImpl.XSD_TRACK_LOCATION, Boolean.TRUE);
			//Load Schema
			resourceSet.getResource(URI.createURI(schemaURL), true);
			
			//Get XSD Schema
			Iterator iter= resourceSet.getResources().iterator();
			Resource r=null;
			// Returns the schema of the first XSD resource in the set, or null if no loaded
			// resource is an XSDResourceImpl.
			while(iter.hasNext()) {
				r=(Resource)iter.next();
				if(r instanceof XSDResourceImpl) {
					return ((XSDResourceImpl)r).getSchema();
				}
			}
			return null;
    }
	
	public ArrayList globalElementList(XSDSchema schema,String targetNameSpace) {
	    // Collects the global element declarations whose owning schema has the
	    // given target namespace.
	    //
		ArrayList elementList = new ArrayList();
	    // The list can include declarations from imported schemas, so each element's own schema
	    // namespace is compared.
	    EList elements = schema.getSchema().getElementDeclarations();
	    XSDElementDeclaration element;
	    
	    Iterator iter = elements.iterator();
	    
	    while (iter.hasNext())
	    {
            element = (XSDElementDeclaration) iter.next();
    	    // The comparison ignores case; an element whose schema has no target namespace gets
    	    // null here, and equalsIgnoreCase throws NullPointerException.
    	    if (element.getSchema().getTargetNamespace().equalsIgnoreCase(targetNameSpace)){
    	    	elementList.add(element);
    	    }
	    }

	return elementList;
	}
	
	public ArrayList localElementList (XSDTypeDefinition xsdTypeDefinition) {
		
	    // Gets the content type of the Schema Type Definition.
	    //
		ArrayList elementList = new ArrayList();
		XSDSimpleTypeDefinition xsdSimpleTypeDefinition;
	    XSDComplexTypeDefinition xsdComplexTypeDefinition;
	    XSDParticle xsdParticle;
	    XSDTerm xsdTerm;
	   	
	    // Simple type definitions, and complex types with EMPTY or SIMPLE content, return an empty
	    // list.
	    if (xsdTypeDefinition instanceof XSDComplexTypeDefinition){
	    	xsdComplexTypeDefinition = (XSDComplexTypeDefinition) xsdTypeDefinition;
	    	
		    switch (xsdComplexTypeDefinition.getContentTypeCategory().getValue())
		    {
		        case XSDContentTypeCategory.SIMPLE:
	                xsdSimpleTypeDefinition = (XSDSimpleTypeDefinition) xsdComplexTypeDefinition.getContentType();
		            break;
		        case XSDContentTypeCategory.MIXED:
		        case XSDContentTypeCategory.ELEMENT_ONLY:
		            // For MIXED and ELEMENT_ONLY content the content type is a particle; only a
		            // model-group term is expanded, so a sequence of a and b yields [a, b].
		            xsdParticle = (XSDParticle) xsdComplexTypeDefinition.getContentType();
		            xsdTerm = xsdParticle.getTerm();
		            if (xsdTerm instanceof XSDModelGroup) {
		            	XSDModelGroup xsdModelGroup = (XSDModelGroup) xsdTerm;	            	
		        	    elementList = localElementList(xsdModelGroup);
		            }
		            else if (xsdTerm instanceof XSDElementDeclaration) {
		            	// a single element declaration is not collected
		            }
		            else if (xsdTerm instanceof XSDWildcard) {
		            	// wildcards are not collected
		            }
		            break;
		    }
	    }
	    return elementList;
	}
	
	/**
	 * Flattens a group depth first in document order: sequence(a, choice(b, c), any) yields [a, b,
	 * c], with the nested choice merged inline and the wildcard dropped. Occurrence bounds are not
	 * kept, so a repeated or optional element appears once.
	 */
	public ArrayList localElementList (XSDModelGroup xsdModelGroup) {
		ArrayList elementList = new ArrayList();
        Iterator xsdParticleIterator = xsdModelGroup.getParticles().iterator();
        XSDParticle childXSDParticle;
        XSDTerm xsdTerm;
        while (xsdParticleIterator.hasNext())
        {
    	    childXSDParticle = (XSDParticle) xsdParticleIterator.next();
    	    xsdTerm = childXSDParticle.getTerm();
    	    if (xsdTerm instanceof XSDModelGroup) {
    	    	elementList.addAll(localElementList((XSDModelGroup) xsdTerm));
    	    }
    	    else if (xsdTerm instanceof XSDElementDeclaration) {
    	    	elementList.add(xsdTerm);
    	    }	
        }
          return elementList;
	}
}
