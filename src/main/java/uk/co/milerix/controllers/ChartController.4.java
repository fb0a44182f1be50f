package uk.co.milerix.controllers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Generation;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Storage;
import uk.co.milerix.listeners.ViewListener;
import uk.co.milerix.utils.Utils;

public class ChartController extends AbstractController implements ViewListener{
	//Used to store all the information needed to display the ChartFrame
	private volatile HashMap<Integer, Storage> storageDictionary; 
	//Used to store the current generation information needed to display the ChartFrame
	private volatile HashMap<Integer, Generation> generationDictionary; 
	//Used to store the generation gap between different generations
	private int generationGap = 50; 		 
	//Nodes width
	private int nodeWidth = 300; 		    
	//Nodes height
	private int nodeHeight = 100;			
	
	public static enum TreeType{
		HOURGLASS, ANCESTORS, DESCENDANTS, PEDIGREE, FULL, FAN, CIRCLE;		
	}	

	//Make sure that the ancestor in the left starts at the same X position with the ancestor's offspring
	private void normaliseAncestorsLocation(){		
		int nodeId = 0;
		List<Integer> list = null; 
		Generation generationStorage = null;
			
		ArrayList<Integer> ancestorIds = new ArrayList<Integer>();		
		
		for (int generation = this.getMaximumGeneration()-1; generation >= 0; generation--) {
			generationStorage = generationDictionary.get(generation);
			list = generationStorage.getList();			
			
			for (int i = 0; i < generationStorage.getSize(); i++) {
				nodeId = list.get(i);									
				
				Storage node = storageDictionary.get(nodeId);
				
				if(node.hasFather()){
					int fatherId = node.getFather();
					int motherId = node.getMother();
					
					Storage father = storageDictionary.get(fatherId);
					Storage mother = storageDictionary.get(motherId);
											
					int fatherX = father.getX();
					int motherX = mother.getX();
					
					//NOTE: in case father has no further parental information, father's X location will not be updated. Need to update 
					if(!father.hasFather() && mother.hasFather() ){
						fatherX = motherX - (nodeWidth + generationGap);
						father.setX(fatherX);
					}					
					
					//The node should be located in the exactly central midpoint of the two parents
					double middleDistance = Math.abs(fatherX - motherX)  / 2.0; 
					
					double moveDistance = node.getX() - (fatherX + middleDistance);
					
					//Move the node to the center of his parents
					node.setX(fatherX + middleDistance);					
					
					if(moveDistance > 0)
					{
						int previousIndex = i-1;
						if(previousIndex >= 0){
							int previousNodeId = list.get(previousIndex);
								
							Storage previousNode = storageDictionary.get(previousNodeId);
							
							int previousNodeX = previousNode.getX();
							
							//If the previous node has exceeded the father node, then we need to move the previous nodes and their ancestors
							int overlappingDistance = previousNodeX - fatherX;
							if(overlappingDistance >= 0){
								for (int newIndex = i-1; newIndex >= 0; newIndex--) {
									int tempNodeId = list.get(newIndex);
																	
									ancestorIds.add(tempNodeId);
									
									ancestorIds.addAll(findAncestors(tempNodeId));
								}
															
								for (Integer tempId : ancestorIds) {
									storageDictionary.get(tempId).setX(storageDictionary.get(tempId).getX() - overlappingDistance - 0.5*(nodeWidth + generationGap));
								}									
								
								ancestorIds.clear();
							}
							
						}											
					}
					else if(moveDistance < 0)
					{
						//If exceed the junior node, move the junior nodes
						int nextIndex = i+1;
						
						if(nextIndex < generationStorage.getSize()){
							int nextNodeId = list.get(nextIndex);
							
							Storage nextNode = storageDictionary.get(nextNodeId);
							
							int nextNodeX = nextNode.getX();
							
							//If the next node overlaps the mother node, then we need to move the following nodes
							int overlappingDistance = nextNodeX - motherX;
							if(overlappingDistance <= 0){
								for (int newIndex = i+1; newIndex < generationStorage.getSize(); newIndex++) {
									int tempNodeId = list.get(newIndex);
																	
									ancestorIds.add(tempNodeId);
								}
															
								for (Integer tempId : ancestorIds) {
									storageDictionary.get(tempId).setX(storageDictionary.get(tempId).getX() - overlappingDistance + 0.5*(nodeWidth + generationGap));
								}									
								
								ancestorIds.clear();
							}						
						}												
					}
				}
				else{
					int previousIndex = i-1;
					if(previousIndex >= 0){
						int previousNodeId = list.get(previousIndex);
						
						Storage previousNode = storageDictionary.get(previousNodeId);
						
						int previousNodeX = previousNode.getX();
						
						node.setX(previousNodeX + (nodeWidth + generationGap));						
					}
				}				
			}
		}
	}
	
	//Make sure that the ancestor in the left starts at the same Y position with the ancestor's offspring
	private void normalisePedigreeLocation(){		
		int nodeId = 0;
		List<Integer> list = null; 
		Generation generationStorage = null;
			
		ArrayList<Integer> ancestorIds = new ArrayList<Integer>();		
		
		for (int generation = this.getMaximumGeneration()-1; generation >= 0; generation--) {
			generationStorage = generationDictionary.get(generation);
			list = generationStorage.getList();			
			
			for (int i = 0; i < generationStorage.getSize(); i++) {
				nodeId = list.get(i);									
				
				Storage node = storageDictionary.get(nodeId);
				
				if(node.hasFather()){
					int fatherId = node.getFather();
					int motherId = node.getMother();
					
					Storage father = storageDictionary.get(fatherId);
					Storage mother = storageDictionary.get(motherId);
											
					int fatherY = father.getY();
					int motherY = mother.getY();
					
					//NOTE: in case father has no further parental information, father's Y location will not be updated. Need to update 
					if(!father.hasFather() && mother.hasFather() ){
						fatherY = motherY - (nodeHeight + generationGap);
						father.setY(fatherY);
					}					
					
					//The node should be located in the exactly central midpoint of the two parents
					double middleDistance = Math.abs(fatherY - motherY)  / 2.0; 
					
					double moveDistance = node.getY() - (fatherY + middleDistance);
					
					//Move the node to the center of his parents
					node.setY(fatherY + middleDistance);					
					
					if(moveDistance > 0)
					{
						int previousIndex = i-1;
						if(previousIndex >= 0){
							int previousNodeId = list.get(previousIndex);
								
							Storage previousNode = storageDictionary.get(previousNodeId);
							
							int previousNodeY = previousNode.getY();
							
							//If the previous node has exceeded the father node, then we need to move the previous nodes and their ancestors
							int overlappingDistance = previousNodeY - fatherY;
							if(overlappingDistance >= 0){
								for (int newIndex = i-1; newIndex >= 0; newIndex--) {
									int tempNodeId = list.get(newIndex);
																	
									ancestorIds.add(tempNodeId);
									
									ancestorIds.addAll(findAncestors(tempNodeId));
								}
															
								for (Integer tempId : ancestorIds) {
									storageDictionary.get(tempId).setY(storageDictionary.get(tempId).getY() - overlappingDistance - 0.5*(nodeHeight + generationGap));
								}									
								
								ancestorIds.clear();
							}
							
						}											
					}
					else if(moveDistance < 0)
					{
						//If exceed the junior node, move the junior nodes
						int nextIndex = i+1;
						
						if(nextIndex < generationStorage.getSize()){
							int nextNodeId = list.get(nextIndex);
							
							Storage nextNode = storageDictionary.get(nextNodeId);
							
							int nextNodeY = nextNode.getY();
							
							//If the next node overlaps the mother node, then we need to move the following nodes
							int overlappingDistance = nextNodeY - motherY;
							if(overlappingDistance <= 0){
								for (int newIndex = i+1; newIndex < generationStorage.getSize(); newIndex++) {
									int tempNodeId = list.get(newIndex);
																	
									ancestorIds.add(tempNodeId);
								}
															
								for (Integer tempId : ancestorIds) {
									storageDictionary.get(tempId).setY(storageDictionary.get(tempId).getY() - overlappingDistance + 0.5*(nodeHeight + generationGap));
								}									
								
								ancestorIds.clear();
							}						
						}												
					}
				}
				else{
					int previousIndex = i-1;
					if(previousIndex >= 0){
						int previousNodeId = list.get(previousIndex);
						
						Storage previousNode = storageDictionary.get(previousNodeId);
						
						int previousNodeY = previousNode.getY();
						
						node.setY(previousNodeY + nodeHeight + generationGap);						
					}
				}				
			}
		}
	}
	
	//Place each parent node at the central point of its children
	private void normaliseDescendantsLocation(){
		HashSet<Integer> descendantsIds = new HashSet<Integer>();
		
		//Get the original root location
		int rootId = generationDictionary.get(0).getList().get(0);				
		int rootX = storageDictionary.get(rootId).getX();		
		
		for (int generation = getMinimumGeneration() + 1; generation <= 0; generation++) {
			Generation generationStorage = generationDictionary.get(generation);
			
			List<Integer> list = generationStorage.getList();			
			
			for (int i = 0; i < generationStorage.getSize(); i++) {
				int nodeId = list.get(i);									
				
				Storage node = storageDictionary.get(nodeId);							
				
				if(node.isSpouse() && node.hasChildren() ){					
					ArrayList<Integer> children = null;
					int spouseId = 0;
					for (Integer ckey : node.getChildren().keySet()) {
						children = node.getChildren().get(ckey);
						spouseId = node.getSpouses().get(ckey);
					}
					
					if(children != null){
						int firstChildId = children.get(0);
						int lastChildId = children.get(children.size() - 1);
						
						Storage firstChild = storageDictionary.get(firstChildId);
						Storage lastChild = storageDictionary.get(lastChildId);
												
						int firstChildX = firstChild.getX();
						int lastChildX = lastChild.getX();
						
						double middleDistance = Math.abs(firstChildX - lastChildX)  / 2.0 + 0.5*(nodeWidth + generationGap); 
						
						double moveDistance = node.getX() - (firstChildX + middleDistance);
						
						node.setX(firstChildX + middleDistance);					
						
						if(moveDistance > 0)
						{
							int previousIndex = i-1;
							if(previousIndex >= 0){
								int previousNodeId = list.get(previousIndex);
									
								Storage previousNode = storageDictionary.get(previousNodeId);
								
								int previousNodeX = previousNode.getX();
								
								//If the previous node overlaps this node, then we need to move the previous nodes and their descendants
								int overlappingDistance = previousNodeX - (node.getX() - (nodeWidth + generationGap));
								
								if(overlappingDistance >= 0){
									for (int newIndex = previousIndex; newIndex >= 0; newIndex--) {
										int tempNodeId = list.get(newIndex);																		
										descendantsIds.add(tempNodeId);
										descendantsIds.addAll(findDescendants(tempNodeId));
									}
																
									for (Integer tempId : descendantsIds) {
										storageDictionary.get(tempId).setX(storageDictionary.get(tempId).getX() - overlappingDistance);
									}									
									
									descendantsIds.clear();
								}
								
							}											
						}
						else if(moveDistance < 0)
						{
							//If exceed the junior node, move the junior nodes
							int nextIndex = i+1;
							
							if(nextIndex < generationStorage.getSize()){
								int nextNodeId = list.get(nextIndex);
								
								Storage nextNode = storageDictionary.get(nextNodeId);
								
								int nextNodeX = nextNode.getX();
								
								//If the next node overlaps this node, then we need to move the following nodes
								int overlappingDistance = nextNodeX - (node.getX() + (nodeWidth + generationGap));
								
								if(overlappingDistance <= 0){
									for (int newIndex = nextIndex; newIndex < generationStorage.getSize(); newIndex++) {
										int tempNodeId = list.get(newIndex);
																		
										descendantsIds.add(tempNodeId);
									}
																
									for (Integer tempId : descendantsIds) {
										storageDictionary.get(tempId).setX(storageDictionary.get(tempId).getX() - overlappingDistance);
									}									
									
									descendantsIds.clear();
								}						
							}												
						}
						
						//Lastly, update the spouse's location
						int previousIndex = i-1;
						if(previousIndex >= 0){
							int previousNodeId = list.get(previousIndex);
							if(previousNodeId == spouseId){
								storageDictionary.get(previousNodeId).setX(node.getX() - (nodeWidth + generationGap));
							}
						}
					}					
				}
				else{
					int previousIndex = i-1;
					if(previousIndex >= 0){
						int previousNodeId = list.get(previousIndex);
						
						Storage previousNode = storageDictionary.get(previousNodeId);
						
						int previousNodeX = previousNode.getX();
						
						node.setX(previousNodeX + (nodeWidth + generationGap));						
					}
				}				
			}
		}
		
		//Distance the root has been moved
		int newRootX = storageDictionary.get(rootId).getX();
		int movedDistance = newRootX - rootX;
		
		//Move the ancestors horizontally by the same distance
		for (int generation = 1; generation <= this.getMaximumGeneration(); generation++) {
			Generation generationStorage = generationDictionary.get(generation);
			
			List<Integer> list = generationStorage.getList();						
			
			for (int i = 0; i < generationStorage.getSize(); i++) {
				int nodeId = list.get(i);
				Storage node = storageDictionary.get(nodeId);				
				node.setX(node.getX() + movedDistance);
			} 
		}	
	}
	
	//Find all ancestors ids
	private ArrayList<Integer> findAncestors(int id){
		ArrayList<Integer> ancestorsList = new ArrayList<Integer>();
		
		Storage storage = null;
		if(storageDictionary.containsKey(id)){
			storage = storageDictionary.get(id);
		}
		
		//Find the father first
		if(storage != null && storage.hasFather()){
			ancestorsList.add(storage.getFather());
			ancestorsList.addAll(findAncestors(storage.getFather()));
		}
		
		//Find the mother secondly
		if(storage != null && storage.hasMother()){
			ancestorsList.add(storage.getMother());
			ancestorsList.addAll(findAncestors(storage.getMother()));
		}
		
		return ancestorsList;
	}
	
	//Find all descendants ids, including the spouses of the children
	private HashSet<Integer> findDescendants(int id){
		HashSet<Integer> descendantsList = new HashSet<Integer>();
		
		Storage storage = null;
		if(storageDictionary.containsKey(id)){
			storage = storageDictionary.get(id);
		}
		
		if(storage != null && storage.hasChildren() && storage.isSpouse()){
			HashMap<Integer, ArrayList<Integer>> children = storage.getChildren();
			
			for(Integer key : children.keySet()){
				descendantsList.addAll(children.get(key));
				for (Integer i : children.get(key)) {
					int childId = i;
					
					Storage child = storageDictionary.get(childId);
					
					descendantsList.addAll(findDescendants(childId));
					
					if(child.hasSpouses()){
						HashMap<Integer, Integer> spouses = child.getSpouses();
						
						for (Integer s : spouses.keySet()) {
							int spouseId = spouses.get(s);
							
							descendantsList.add(spouseId);
							descendantsList.addAll(findDescendants(spouseId));
						}													
					}
				}
			}
		}		
		
		return descendantsList;
	}	
	
	//Get the greatest generation number
	private int getMaximumGeneration(){		
		int maximum = 0;
			
		for(Integer key: generationDictionary.keySet()){
			if(key > maximum){
				maximum = key;
			}
		}		
		
		return maximum;
	}
	
	//Get the smallest generation number
	private int getMinimumGeneration(){		
		int minimum = 0;
			
		for(Integer key: generationDictionary.keySet()){
			if(key < minimum){
				minimum = key;
			}
		}		
		
		return minimum;
	}
	
	//This method is used to get the greatest generation size
	private int getMaximumGenerationSize(){
		int maximum = 0;
		
		for(Integer key: generationDictionary.keySet()){
			if(generationDictionary.get(key).getSize() > maximum){
				maximum = generationDictionary.get(key).getSize();
			}
		}		
	
		return maximum;
	}	
	
	//This method is used to identify the parent as father type or mother type by sex
	private void setParentsType(List<Individual> parents){
		boolean isMotherIdentified = false;
		
		if(!parents.isEmpty() && parents.size() > 1){
			Individual temp = parents.get(1);
			//Have certain chance that the mother is absent, but father is present
			if("F".equals(temp.getSex())){
				isMotherIdentified = true;
				temp.setType("m");
			}
			else{
				temp.setType("f");
			}
		}					
		
		if(!parents.isEmpty() && !parents.isEmpty()){
			Individual temp = parents.get(0);
			//Double check if the first parent is female, but if mother has been identified, the first parent must be father
			if(isMotherIdentified){
				temp.setType("f");
			}else if(parents.size() <= 1 && !"F".equals(temp.getSex())){//In case there is only one present parent, but his/her sex is Male, we will not identify the mother 
				temp.setType("f");
			}			
			else{
				temp.setType("m");				
			}
		}		
		
		Individual temp = null; 
	}
	
	//Recursively find the parents of the individual and store them
	private void findParents(TreeType treeType, Individual individual, int ancestorsGeneration, int descendantsGeneration){
		int id = individual.getId();
		Storage storage = storageDictionary.get(id);
		int currentGeneration = storage.getGeneration();
		if(currentGeneration >= ancestorsGeneration){
			return;
		}		
		
		List<Individual> parents = IndividualDao.getInstance().getParents(individual);
		
		//return if parent is empty
		if(parents.isEmpty()){
			return;
		}			
		
		//Identify parents types: father or mother, for better construct storage			
		this.setParentsType(parents);				
		
		//Get parent's family id, used to bind the parents to the child 
		int familyId = parents.get(0).getFamilyId();		
		
		Individual father = null;
		Individual mother = null;		
		
		for (Individual indi : parents) {
			if("f".equals(indi.getType())){
				father = indi;
			}else if("m".equals(indi.getType())){
				mother = indi;
			}else{
				//For debugging.
				System.out.println("unknown parent type");
			}
		}		
		
		//generate father's Id (new natural integer)
		int fatherId = 0;
		boolean keepGoing = true;
		boolean keepSearchingSpouses = true;
		
		if(father != null && !storageDictionary.containsKey(father.getId())){
			fatherId = father.getId();
		}else{
			fatherId = Utils.getRandomNumber();
			while(storageDictionary.containsKey(fatherId)){
				fatherId = Utils.getRandomNumber();
			}			
			if(father == null){
				father = new Individual();
			}
			keepGoing = false;
			//Only need to find all spouses once 
			keepSearchingSpouses = false;
		}		
		
		//Insert father's information to Storage, and father must be inserted first because the Storage needs to get mother's location by father's location
		currentGeneration++;
		storage.setFamilyId(familyId);
		storage.setFather(fatherId);		

		
		//Used to get initial position for father and mother
		int x = storage.getX();		
		int y = storage.getY()+1;		
		
		//If treeType is FULL, then we need to get new y for father, all other nodes with a y >= father's must increase 1 
		if(treeType == TreeType.FULL){
			for (Integer key : storageDictionary.keySet()) {
				if(storageDictionary.get(key).getY() >= y){
					storageDictionary.get(key).setY(storageDictionary.get(key).getY() + 1);
				}
			}
		}
		
		//Father's x is the current size of his generation
		if(treeType == TreeType.PEDIGREE || treeType == TreeType.HOURGLASS || treeType == TreeType.ANCESTORS){			
			x = (generationDictionary.containsKey(currentGeneration)) ? generationDictionary.get(currentGeneration).getSize() : 0;
		}
				
		//Save _father_ node information
		saveNodeStatusById(fatherId, father, currentGeneration,x,y);
		//Add a child to fatherId node
		storageDictionary.get(fatherId).addChild(familyId, id);
		
		//Keep finding his/her parents only if father is not a generated placeholder
		if(keepGoing && currentGeneration < ancestorsGeneration){
			this.findParents(treeType, father, ancestorsGeneration, descendantsGeneration);
		}		
		
		//Generate mother's Id (new natural integer that is not included in key)
		int motherId = 0;
		keepGoing = true;
		
		if(mother != null && !storageDictionary.containsKey(mother.getId())){
			motherId = mother.getId();
		}
		else{
			motherId = Utils.getRandomNumber();
			while(storageDictionary.containsKey(motherId)){
				motherId = Utils.getRandomNumber();
			}
			if(mother == null){
				mother = new Individual();
			}
			keepGoing = false;
		}		
		
		//Insert mother's information to Storage
		storage.setMother(motherId);
		storageDictionary.get(fatherId).addSpouse(familyId, motherId);		
		
		//Find mother's position - x is pre-calculated
		x = x + 1;
		y = storageDictionary.get(fatherId).getY();		
		
		//Save _mother_ node information
		saveNodeStatusById(motherId, mother, currentGeneration,x,y);
		storageDictionary.get(motherId).addSpouse(familyId, fatherId);
		
		//Add a child to motherId node
		storageDictionary.get(motherId).addChild(familyId, id);
		//Mark motherId as a spouse (because the node who has a child MUST be a spouse of someone)
		storageDictionary.get(motherId).setIsSpouse(true);
		
		//Keep finding his/her parents only if mother is not a generated placeholder
		if(keepGoing && currentGeneration < ancestorsGeneration){
			this.findParents(treeType, mother, ancestorsGeneration, descendantsGeneration);
		}				
		
		if(treeType == TreeType.FULL){
			//Must find individual's siblings and sibling's spouses after finding individual's parents 
			this.findSiblings(treeType, individual, ancestorsGeneration, descendantsGeneration);
			
			//Only find the spouse once
			if(keepSearchingSpouses){
				//Find the spouse and his/her children and further descendants while excluding the familyId which is the family found in the find parents section
				this.findSpousesAndChildren(treeType, father, ancestorsGeneration, descendantsGeneration, familyId);	
			}			
		}		
	}	
}
