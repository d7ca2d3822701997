/*
 * Treats the static lists in InputStore as one table of input rows addressed by index. Callers
 * read single values, or copy a whole row into a 17-element string list with getInputRow. Writers
 * either change one column or, through the add, remove, move and row-set methods, change every
 * list at one index. Rows are usually edited by taking a row copy, changing it, then writing it
 * back to the same index with setInput. An instance holds no fields, so any new InputRepository
 * works on the same shared data.
 */
package com.ixveren.myav.inputs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows are spread over sixteen parallel lists in InputStore. Every add, remove, move and set must
 * touch all of them at the same index, or rows fall out of step.
 */
public class InputRepository {
	/**
	 * Same read as getLayoutId; an index outside 0 to count()-1 throws IndexOutOfBoundsException.
	 */
	public int getLayoutIdAt(int i){
		return InputStore.layoutIds.get(i);
	}

	public int count(){
		// Row count is taken from names, so all lists are expected to be this length.
		return InputStore.names.size();
	}

	/**
	 * Empties the table by replacing every list with a new synchronized ArrayList; each wrapper
	 * locks only its own list's calls.
	 */
	public void reset(){
		InputStore.names  = Collections.synchronizedList(new ArrayList<String>());
		InputStore.modelNames = Collections.synchronizedList(new ArrayList<String>());
		InputStore.types = Collections.synchronizedList(new ArrayList<String>());
		InputStore.assignedTo = Collections.synchronizedList(new ArrayList<String>());
		InputStore.subtypes = Collections.synchronizedList(new ArrayList<String>());
		InputStore.aliases = Collections.synchronizedList(new ArrayList<String>());
		InputStore.tags = Collections.synchronizedList(new ArrayList<String>());

		InputStore.slots  = Collections.synchronizedList(new ArrayList<Integer>());
		InputStore.layoutIds = Collections.synchronizedList(new ArrayList<Integer>());
		InputStore.productNums = Collections.synchronizedList(new ArrayList<Integer>());
		InputStore.positions = Collections.synchronizedList(new ArrayList<Integer>());
		InputStore.commandIndexes = Collections.synchronizedList(new ArrayList<Integer>());
		InputStore.macros = Collections.synchronizedList(new ArrayList<String>());
		InputStore.colours = Collections.synchronizedList(new ArrayList<String>());
		InputStore.defaultLabels = Collections.synchronizedList(new ArrayList<String>());
		InputStore.userLabels = Collections.synchronizedList(new ArrayList<String>());

	}

    /**
     * Row layout: 0 names, 1 modelNames, 2 types, 3 assignedTo, 4 subtypes, 5
     * aliases, 6 slots, 7 layoutIds, 8 productNums, 9 positions, 10 commandIndexes, 11
     * tags, 12 row index, 13 macros, 14 colours, 15 defaultLabels, 16
     * userLabels.
     */
    public List<String> getInputRow(int placeId){
    System.out.println("INPUTS==FIND==INPUT INDEX="+placeId);
    List<String> in = null;
    // 999 and any index at or past count() give null; a negative index passes these checks and
    // throws at the first get.
    if(placeId!=999) {
        if(placeId<InputStore.names.size()) {
            in = Collections.synchronizedList(new ArrayList<String>());

            in.add(InputStore.names.get(placeId));
            in.add(InputStore.modelNames.get(placeId));
            in.add(InputStore.types.get(placeId));

            in.add(InputStore.assignedTo.get(placeId));
            in.add(InputStore.subtypes.get(placeId));
            in.add(InputStore.aliases.get(placeId));
            // The five integer columns become strings here, for example layout id 50010 becomes
            // "50010", and setInput parses them back.
            in.add(InputStore.slots.get(placeId) + "");
            in.add(InputStore.layoutIds.get(placeId) + "");
            in.add(InputStore.productNums.get(placeId) + "");
            in.add(InputStore.positions.get(placeId) + "");
            in.add(InputStore.commandIndexes.get(placeId) + "");
            in.add(InputStore.tags.get(placeId) + "");
            // Element 12 is the row index, so a caller can tell which row the copy came from.
            in.add(placeId + "");
            in.add(InputStore.macros.get(placeId));//13
            in.add(InputStore.colours.get(placeId));
            in.add(InputStore.defaultLabels.get(placeId));
            in.add(InputStore.userLabels.get(placeId));
        }
    }
        return in;

}

    /**
     * First row whose productNums value equals the argument, or -1.
     */
    public int indexOfProduct(int productTypeId){
        return InputStore.productNums.indexOf(productTypeId);
    }

    public int indexOfSlot(int slot){
        return InputStore.slots.indexOf(slot);
    }

    public List<String> findByProduct(int productTypeId){
    System.out.println("INPUTS==FIND==INPUT prodnum="+productTypeId);
    // 999 is never searched for, and only the first matching row is returned as a copy.
    if(productTypeId != 999)for(int i=0; i<InputStore.productNums.size(); i++) {
        int p2= InputStore.productNums.get(i);
        if(p2==productTypeId) {
            List<String> list = getInputRow(i);
            return list;
        }
    }
    return null;
}

    public List<String> findByName(String thisName){
        if(thisName!= null) {
            // Searches modelNames, element 1, not names.
            int index = InputStore.modelNames.indexOf(thisName);
            if(index>=0)return getInputRow(index);
        }
        return null;
}
    public List<String> findByType(String inType){
        System.out.println("INPUTS==FIND==INPUT Type(="+inType);
        if( inType != null ) {
            int index = InputStore.types.indexOf(inType);
            if(index>=0)return getInputRow(index);

        }
        return null;
    }

    public int indexOfType(String inType){
        return InputStore.types.indexOf(inType);
    }

    public String getType(int index){
        String t = InputStore.types.get(index);
        // addInput stores a null type as "", and this turns it back into null.
        if(t.length()==0)t=null;
        return t;
    }

    public int indexOfTag(String tag){
        return InputStore.tags.indexOf(tag);
    }

    public int getLayoutId(int layoutIndex){
        return InputStore.layoutIds.get(layoutIndex);
    }
    public int maxLayoutId(){
        // Throws NoSuchElementException when the table is empty; InputAssigner calls it only after
        // count() is above zero.
        return Collections.max(InputStore.layoutIds);
    }
    public int getProductNum(int index){
        return InputStore.productNums.get(index);
    }

    public int indexOfLayoutId(int layoutId){
        return InputStore.layoutIds.indexOf(layoutId);
    }

    /**
     * Moves one row from index backup to index forward, and the rows between shift one step toward
     * the gap. Example: rows a,b,c,d,e with backup 1 and forward 3 become a,c,d,b,e.
     */
    public void moveInput(int backup, int forward){
        rotateRange(backup, forward, InputStore.names);
        rotateRange(backup, forward, InputStore.modelNames);
        rotateRange(backup, forward, InputStore.types);
        rotateRange(backup, forward, InputStore.assignedTo);
        rotateRange(backup, forward, InputStore.subtypes);
        rotateRange(backup, forward, InputStore.aliases);

        rotateRange(backup, forward, InputStore.slots);
        rotateRange(backup, forward, InputStore.layoutIds);
        rotateRange(backup, forward, InputStore.productNums);
        rotateRange(backup, forward, InputStore.positions);
        rotateRange(backup, forward, InputStore.commandIndexes);
        rotateRange(backup, forward, InputStore.tags);
        rotateRange(backup, forward, InputStore.macros);
        rotateRange(backup, forward, InputStore.colours);
        rotateRange(backup, forward, InputStore.defaultLabels);
        rotateRange(backup, forward, InputStore.userLabels);
    }

    private <T> void rotateRange(int backup, int forward, List<T> values){
        // Both ends are inclusive. Moving back, backup 3 and forward 1 turn a,b,c,d,e into
        // a,d,b,c,e; equal indexes leave the list as it is.
        if(backup<=forward)Collections.rotate(values.subList(backup,forward+1), -1);
        else Collections.rotate(values.subList(forward, backup+1), 1);
    }

    /**
     * Reads the tags column, element 11, which setCommand writes and indexOfTag searches.
     */
    public String getCommand(int i){
        return InputStore.tags.get(i);
    }

    /**
     * Values are stored by position, not by name: modelName goes to names, ipAddress to
     * modelNames, userLabel to subtypes, status to slots, slot to productNums, productNum to
     * positions, typeInt to commandIndexes, menuSlots to colours, lastSearchTime2 to defaultLabels
     * and stringSlots2 to userLabels.
     */
    public void addInput(int index,String modelName,String ipAddress,String deviceMediaType,String command,String userLabel,String deviceImageName,int status,int layoutId,int slot,int productNum,int typeInt,String tag,String starMenu,String stringSlots2,String menuSlots,String lastSearchTime2){
        System.out.println("INPUTS===addDING===modelName" + ipAddress + " index" + index + "+ command+" + tag + " inputType" + deviceMediaType );
        // Null strings are stored as "", so rows copied by getInputRow hold no null text from this
        // method.
        if(modelName == null) modelName = "";
        if(deviceMediaType==null) deviceMediaType = "";
        if(ipAddress==null) ipAddress = "";
        if(deviceImageName==null) deviceImageName = "";
        if(command==null) command = "";
        if(userLabel==null) userLabel = "";
        if(starMenu==null) starMenu = "";
        if(stringSlots2==null) stringSlots2 = "";
        if(menuSlots==null) menuSlots = "";
        if(lastSearchTime2==null) lastSearchTime2 = "";
        if(tag==null) tag = "";
        // 999 appends at the end; any other index must be from 0 to count(), and the rows from
        // that index on move up by one.
        if(index==999){
            InputStore.names.add(modelName);
            InputStore.modelNames.add(ipAddress);
            InputStore.types.add(deviceMediaType);
            InputStore.assignedTo.add(command);
            InputStore.subtypes.add(userLabel);
            InputStore.aliases.add(deviceImageName);
            InputStore.slots.add(Integer.valueOf(status));
            InputStore.layoutIds.add(Integer.valueOf(layoutId));
            InputStore.productNums.add(Integer.valueOf(slot));
            InputStore.positions.add(Integer.valueOf(productNum));
            InputStore.commandIndexes.add(Integer.valueOf(typeInt));
            InputStore.tags.add(tag);
            InputStore.macros.add(starMenu);
            InputStore.colours.add(menuSlots);
            InputStore.defaultLabels.add(lastSearchTime2);
            InputStore.userLabels.add(stringSlots2);
            System.out.println("INPUTS==add input END inputNamesSize=="+InputStore.names.size()+" userLabelsSize="+ InputStore.userLabels.size());
        } else{
            InputStore.names.add(index,modelName);
            InputStore.modelNames.add(index,ipAddress);
            InputStore.types.add(index,deviceMediaType);
            InputStore.assignedTo.add(index,command);
            InputStore.subtypes.add(index,userLabel);
            InputStore.aliases.add(index,deviceImageName);
            InputStore.slots.add(index,Integer.valueOf(status));
            InputStore.layoutIds.add(index,Integer.valueOf(layoutId));
            InputStore.productNums.add(index,Integer.valueOf(slot));
            InputStore.positions.add(index,Integer.valueOf(productNum));
            InputStore.commandIndexes.add(index,Integer.valueOf(typeInt));
            InputStore.tags.add(index,tag);
            InputStore.macros.add(index,starMenu);
            InputStore.colours.add(index,menuSlots);
            InputStore.defaultLabels.add(index,lastSearchTime2);
            InputStore.userLabels.add(index, stringSlots2);
        }

    }

	/**
	 * Later rows move down by one, so row indexes held by callers past this one point to different
	 * rows afterwards.
	 */
	public void removeInput(int index){
		InputStore.names.remove(index);
		InputStore.modelNames.remove(index);
		InputStore.types.remove(index);
		InputStore.assignedTo.remove(index);
		InputStore.subtypes.remove(index);
		InputStore.aliases.remove(index);
		
	    InputStore.slots.remove(index);
		InputStore.layoutIds.remove(index);
		InputStore.productNums.remove(index);
		InputStore.positions.remove(index);
		InputStore.commandIndexes.remove(index);
		InputStore.tags.remove(index);

        InputStore.macros.remove(index);
        InputStore.colours.remove(index);
        InputStore.defaultLabels.remove(index);
        InputStore.userLabels.remove(index);
    }
	/**
	 * in must hold at least 17 elements, and elements 6 to 10 must be integer text or parseInt
	 * throws NumberFormatException, possibly after some lists have already been written.
	 */
	public void setInput(int index,  List<String> in) {
		InputStore.names.set(index, in.get(0));
		InputStore.modelNames.set(index, in.get(1));
		InputStore.types.set(index, in.get(2));
		InputStore.assignedTo.set(index, in.get(3));
		InputStore.subtypes.set(index, in.get(4));
		InputStore.aliases.set(index, in.get(5));

		InputStore.slots.set(index, Integer.parseInt(in.get(6)));
		InputStore.layoutIds.set(index, Integer.parseInt(in.get(7)));
		InputStore.productNums.set(index, Integer.parseInt(in.get(8)));
	    InputStore.positions.set(index, Integer.parseInt(in.get(9)));
		InputStore.commandIndexes.set(index, Integer.parseInt(in.get(10)));
		InputStore.tags.set(index, in.get(11));

		// element 12 holds the row index and is not stored
		InputStore.macros.set(index, in.get(13));
		InputStore.colours.set(index, in.get(14));
		InputStore.defaultLabels.set(index, in.get(15));
			InputStore.userLabels.set( index, in.get(16));
	}

	public void setCommand(int index, String cmd){
			// Writes the tags column, the same one getCommand reads.
			InputStore.tags.set( index, cmd );
	}

	public void setUserLabel(int index, String userLabel){
            // Writes element 16 (userLabels).
            InputStore.userLabels.set(index, userLabel);
	}

	public void setModelName(int index, String modelName){
		InputStore.modelNames.set( index, modelName );
	}

    public void setInputType(int index, String inType){
        InputStore.types.set( index, inType );
    }

	public void setSlot(int index, int slot){
		InputStore.slots.set( index, slot );
	}

	public void setLayoutId(int index, int layoutId){
		// Only an empty table is skipped; on a non-empty table the index must still be in range.
		if( InputStore.layoutIds.size()>0 ) InputStore.layoutIds.set(index, layoutId);
	}

	public void setProductNum(int index, int prodnum){
		InputStore.productNums.set( index, prodnum );
	}

	public void setPosition(int index, int position){
		InputStore.positions.set( index, position );
	}

    public void setSubtype(int index, String inSubType){
        InputStore.subtypes.set( index, inSubType );
    }

    public void setAlias(int index, String userLabel){


        // Writes the aliases column, element 5 of a row.
        InputStore.aliases.set( index, userLabel );
    }

}
