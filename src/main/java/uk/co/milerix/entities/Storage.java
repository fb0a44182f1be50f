/*
 * Keeps the drawing state for one individual in the tree: its pixel position, its generation, its
 * parent ids and its links to spouses and children, each grouped by family id. The position can be
 * set from ints, or from doubles that are rounded to whole pixels. A parent id of 0 means no
 * parent. getChildren and getSpouses return the live maps, so changes a caller makes through them
 * show up in hasChildren, hasSpouses and getChildrenSizeByFamilyId.
 */
package uk.co.milerix.entities;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the position, generation and family links of an individual drawn in the tree.
 */
public class Storage {

	/**
	 * The constructor never sets this, so it stays 0 until setTempId is called.
	 */
	private int tempId;
	private Individual individual;
	private Image image;
	private List<String> facts;
	private int generation;
	private int x;
	private int y;

	private boolean isSpouse;
	/**
	 * hasFather and hasMother test these against 0, so 0 cannot be stored as a real parent id.
	 */
	private int father;
	private int mother;
	private int familyId;

	/**
	 * Maps a family id to the ids of the children in that family, in the order they were added;
	 * addChild does not check for repeats, so an id added twice is counted twice.
	 */
	private HashMap<Integer, ArrayList<Integer>> children;
	/**
	 * Holds one spouse per family id; a later addSpouse with the same family id replaces the
	 * earlier spouse.
	 */
	private HashMap<Integer, Integer> spouses;

	public Storage(int x, int y, int generation, Individual individual) {
		this.x = x;
		this.y = y;
		isSpouse = false;
		this.generation = generation;
		this.individual = individual;
		this.image = null;
		this.facts = new ArrayList<String>();
		this.father = 0;
		this.mother = 0;
		this.familyId = 0;
		this.children = new HashMap<Integer, ArrayList<Integer>>();
		this.spouses = new HashMap<Integer, Integer>();
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Rounds half up: 2.5 gives floor(3.0) = 3, and -2.5 gives floor(-2.0) = -2.
	 */
	public void setX(double x) {
		this.x = (int) Math.floor(x + 0.5);
	}

	public void setY(double y) {
		this.y = (int) Math.floor(y + 0.5);
	}

	/**
	 * The first child of a family creates that family's list; later children are appended to it.
	 */
	public void addChild(int familyId, int id) {
		if (children.containsKey(familyId)) {
			children.get(familyId).add(id);
		} else {
			ArrayList<Integer> array = new ArrayList<Integer>();
			array.add(id);
			children.put(familyId, array);
		}
	}

	public void addSpouse(int familyId, int id) {
		spouses.put(familyId, id);
	}

	public void setFather(int id) {
		this.father = id;
	}

	public void setMother(int id) {
		this.mother = id;
	}

	public int getFather() {
		return father;
	}

	public int getMother() {
		return mother;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setGeneration(int generation) {
		this.generation = generation;
	}

	public int getGeneration() {
		return generation;
	}

	public Individual getIndividual() {
		return individual;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	public int getFamilyId() {
		return familyId;
	}

	public boolean hasSpouses() {
		if (spouses.size() > 0)
			return true;
		else
			return false;
	}

	public boolean hasChildren() {
		if (children.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * A family id with no recorded children gives 0 rather than an error.
	 */
	public int getChildrenSizeByFamilyId(int familyId) {
		if (children.containsKey(familyId))
			return children.get(familyId).size();
		else
			return 0;
	}

	public HashMap<Integer, ArrayList<Integer>> getChildren() {
		return children;
	}

	public HashMap<Integer, Integer> getSpouses() {
		return spouses;
	}

	public boolean hasFather() {
		if (father != 0)
			return true;
		else
			return false;
	}

	public boolean hasMother() {
		if (mother != 0)
			return true;
		else
			return false;
	}

	public void setIsSpouse(boolean isSpouse) {
		this.isSpouse = isSpouse;
	}

	public boolean isSpouse() {
		return isSpouse;
	}

	public int getTempId() {
		return tempId;
	}

	public void setTempId(int tempId) {
		this.tempId = tempId;
	}

	public List<String> getFacts() {
		return facts;
	}

	/**
	 * Stores the caller's list itself, so later setFact calls append to that same list.
	 */
	public void setFacts(List<String> facts) {
		this.facts = facts;
	}

	/**
	 * Appends one fact; it does not replace the list.
	 */
	public void setFact(String fact) {
		facts.add(fact);
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

}
