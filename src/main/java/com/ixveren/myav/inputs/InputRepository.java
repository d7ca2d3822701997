package com.ixveren.myav.inputs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows are spread over sixteen parallel lists in InputTable. Every add, remove, move and set must
 * touch all of them at the same index, or rows fall out of step.
 */
public class InputRepository {
	public int getLayoutIdAt(int i){
		return InputTable.deviceAddress.get(i);
	}

	public int count(){
		// Row count is taken from sessionKey, so all lists are expected to be this length.
		return InputTable.sessionKey.size();
	}

	public void reset(){
		// Each list locks only itself, so a change spanning all sixteen is not one atomic step.
		InputTable.sessionKey  = Collections.synchronizedList(new ArrayList<String>());
		InputTable.sessionId = Collections.synchronizedList(new ArrayList<String>());
		InputTable.tvId = Collections.synchronizedList(new ArrayList<String>());
		InputTable.socketSession = Collections.synchronizedList(new ArrayList<String>());
		InputTable.responseBuffers = Collections.synchronizedList(new ArrayList<String>());
		InputTable.stringSlots = Collections.synchronizedList(new ArrayList<String>());
		InputTable.pairingApi = Collections.synchronizedList(new ArrayList<String>());

		InputTable.pinStatus  = Collections.synchronizedList(new ArrayList<Integer>());
		InputTable.deviceAddress = Collections.synchronizedList(new ArrayList<Integer>());
		InputTable.connecting = Collections.synchronizedList(new ArrayList<Integer>());
		InputTable.ssdpSocket = Collections.synchronizedList(new ArrayList<Integer>());
		InputTable.searching = Collections.synchronizedList(new ArrayList<Integer>());
		InputTable.multicastSocket = Collections.synchronizedList(new ArrayList<String>());
		InputTable.lastSearchTime = Collections.synchronizedList(new ArrayList<String>());
		InputTable.deviceList = Collections.synchronizedList(new ArrayList<String>());
		InputTable.discovering = Collections.synchronizedList(new ArrayList<String>());

	}

    /**
     * Row layout: 0 sessionKey, 1 sessionId, 2 tvId, 3 socketSession, 4 responseBuffers, 5
     * stringSlots, 6 pinStatus, 7 deviceAddress, 8 connecting, 9 ssdpSocket, 10 searching, 11
     * pairingApi, 12 row index, 13 multicastSocket, 14 lastSearchTime, 15 deviceList, 16
     * discovering.
     */
    public List<String> getInputRow(int placeId){
    System.out.println("INPUTS==FIND==INPUT INDEX="+placeId);
    List<String> in = null;
    // Index 999, or one at or past the row count, gives null rather than a row.
    if(placeId!=999) {
        if(placeId<InputTable.sessionKey.size()) {
            in = Collections.synchronizedList(new ArrayList<String>());

            in.add((String) InputTable.sessionKey.get(placeId));
            in.add((String) InputTable.sessionId.get(placeId));
            in.add((String) InputTable.tvId.get(placeId));

            in.add((String) InputTable.socketSession.get(placeId));
            in.add((String) InputTable.responseBuffers.get(placeId));
            in.add((String) InputTable.stringSlots.get(placeId));
            // Integer columns come back as strings; setInput parses them again.
            in.add(InputTable.pinStatus.get(placeId) + "");
            in.add(InputTable.deviceAddress.get(placeId) + "");
            in.add(InputTable.connecting.get(placeId) + "");
            in.add(InputTable.ssdpSocket.get(placeId) + "");
            in.add(InputTable.searching.get(placeId) + "");
            in.add(InputTable.pairingApi.get(placeId) + "");
            in.add(placeId + "");
            in.add((String) InputTable.multicastSocket.get(placeId));//13
            in.add((String) InputTable.lastSearchTime.get(placeId));
            in.add((String) InputTable.deviceList.get(placeId));
            in.add((String) InputTable.discovering.get(placeId));
        }
    }
        return in;

}

    public int indexOfProduct(int productTypeId){
        // The int is boxed, so indexOf compares by value and returns the first match or -1.
        return InputTable.connecting.indexOf(productTypeId);
    }

    public int indexOfSlot(int slot){
        return InputTable.pinStatus.indexOf(slot);
    }

    public List<String> findByProduct(int productTypeId){
    System.out.println("INPUTS==FIND==INPUT prodnum="+productTypeId);
    // Only the first row with this product is returned. 999 never matches.
    if(productTypeId != 999)for(int i=0; i<InputTable.connecting.size(); i++) {
        int p2= InputTable.connecting.get(i);
        if(p2==productTypeId) {
            List<String> list = getInputRow(i);
            return list;
        }
    }
    return null;
}

    public List<String> findByName(String thisName){
        if(thisName!= null) {
            int index = InputTable.sessionId.indexOf(thisName);
            if(index>=0)return getInputRow(index);
        }
        return null;
}
    public List<String> findByType(String inType){
        System.out.println("INPUTS==FIND==INPUT Type(="+inType);
        if( inType != null ) {
            int index = InputTable.tvId.indexOf(inType);
            if(index>=0)return getInputRow(index);

        }
        return null;
    }

    public int indexOfType(String inType){
        return InputTable.tvId.indexOf(inType);
    }

    public String getType(int index){
        String t = InputTable.tvId.get(index);
        // An empty type, which addInput stores in place of null, reads back as null.
        if(t.length()==0)t=null;
        return t;
    }

    public int indexOfTag(String tag){
        return InputTable.pairingApi.indexOf(tag);
    }

    public int getLayoutId(int layoutIndex){
        return InputTable.deviceAddress.get(layoutIndex);
    }
    public int maxLayoutId(){
        // Collections.max throws NoSuchElementException when there are no rows.
        return Collections.max(InputTable.deviceAddress);
    }
    public int getProductNum(int index){
        return InputTable.connecting.get(index);
    }

    public int indexOfLayoutId(int layoutId){
        return InputTable.deviceAddress.indexOf(layoutId);
    }

    /**
     * Moves row backup to position forward and shifts the rows between by one, in every list.
     */
    public void moveInput(int backup, int forward){
        rotateRange(backup, forward, InputTable.sessionKey);
        rotateRange(backup, forward, InputTable.sessionId);
        rotateRange(backup, forward, InputTable.tvId);
        rotateRange(backup, forward, InputTable.socketSession);
        rotateRange(backup, forward, InputTable.responseBuffers);
        rotateRange(backup, forward, InputTable.stringSlots);

        rotateRange(backup, forward, InputTable.pinStatus);
        rotateRange(backup, forward, InputTable.deviceAddress);
        rotateRange(backup, forward, InputTable.connecting);
        rotateRange(backup, forward, InputTable.ssdpSocket);
        rotateRange(backup, forward, InputTable.searching);
        rotateRange(backup, forward, InputTable.pairingApi);
        rotateRange(backup, forward, InputTable.multicastSocket);
        rotateRange(backup, forward, InputTable.lastSearchTime);
        rotateRange(backup, forward, InputTable.deviceList);
        rotateRange(backup, forward, InputTable.discovering);
    }

    /**
     * The rotation goes through a subList view, so it changes the backing list. For example, with
     * [a,b,c,d,e], moving 1 to 3 gives [a,c,d,b,e], and moving 3 to 1 gives [a,d,b,c,e]. Equal
     * indices change nothing.
     */
    private <T> void rotateRange(int backup, int forward, List<T> values){
        if(backup<=forward)Collections.rotate(values.subList(backup,forward+1), -1);
        else Collections.rotate(values.subList(forward, backup+1), 1);
    }

    public String getCommand(int i){
        return InputTable.pairingApi.get(i);
    }

    /**
     * Index 999 appends. Any other index inserts there and shifts later rows; an index past the
     * row count throws. Null strings are stored as "".
     */
    public void addInput(int index,String modelName,String ipAddress,String deviceMediaType,String command,String userLabel,String deviceImageName,int status,int layoutId,int slot,int productNum,int typeInt,String tag,String starMenu,String stringSlots2,String menuSlots,String lastSearchTime2){
        System.out.println("INPUTS===addDING===modelName" + ipAddress + " index" + index + "+ command+" + tag + " inputType" + deviceMediaType );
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
        if(index==999){
            InputTable.sessionKey.add(modelName);
            InputTable.sessionId.add(ipAddress);
            InputTable.tvId.add(deviceMediaType);
            InputTable.socketSession.add(command);
            InputTable.responseBuffers.add(userLabel);
            InputTable.stringSlots.add(deviceImageName);
            InputTable.pinStatus.add(Integer.valueOf(status));
            InputTable.deviceAddress.add(Integer.valueOf(layoutId));
            InputTable.connecting.add(Integer.valueOf(slot));
            InputTable.ssdpSocket.add(Integer.valueOf(productNum));
            InputTable.searching.add(Integer.valueOf(typeInt));
            InputTable.pairingApi.add(tag);
            // Parameters map to columns out of name order: starMenu to 13, menuSlots to 14,
            // lastSearchTime2 to 15, stringSlots2 to 16.
            InputTable.multicastSocket.add(starMenu);
            InputTable.lastSearchTime.add(menuSlots);
            InputTable.deviceList.add(lastSearchTime2);
            InputTable.discovering.add(stringSlots2);
            System.out.println("INPUTS==add input END inputNamesSize=="+InputTable.sessionKey.size()+" userLabelsSize="+ InputTable.discovering.size());
        } else{
            InputTable.sessionKey.add(index,modelName);
            InputTable.sessionId.add(index,ipAddress);
            InputTable.tvId.add(index,deviceMediaType);
            InputTable.socketSession.add(index,command);
            InputTable.responseBuffers.add(index,userLabel);
            InputTable.stringSlots.add(index,deviceImageName);
            InputTable.pinStatus.add(index,Integer.valueOf(status));
            InputTable.deviceAddress.add(index,Integer.valueOf(layoutId));
            InputTable.connecting.add(index,Integer.valueOf(slot));
            InputTable.ssdpSocket.add(index,Integer.valueOf(productNum));
            InputTable.searching.add(index,Integer.valueOf(typeInt));
            InputTable.pairingApi.add(index,tag);
            InputTable.multicastSocket.add(index,starMenu);
            InputTable.lastSearchTime.add(index,menuSlots);
            InputTable.deviceList.add(index,lastSearchTime2);
            InputTable.discovering.add(index, stringSlots2);
        }

    }

	public void removeInput(int index){
		InputTable.sessionKey.remove(index);
		InputTable.sessionId.remove(index);
		InputTable.tvId.remove(index);
		InputTable.socketSession.remove(index);
		InputTable.responseBuffers.remove(index);
		InputTable.stringSlots.remove(index);
		
	    // The int argument picks List.remove(int), so Integer lists lose the element at this
	    // position, not one with this value.
	    InputTable.pinStatus.remove(index);
		InputTable.deviceAddress.remove(index);
		InputTable.connecting.remove(index);
		InputTable.ssdpSocket.remove(index);
		InputTable.searching.remove(index);
		InputTable.pairingApi.remove(index);

        InputTable.multicastSocket.remove(index);
        InputTable.lastSearchTime.remove(index);
        InputTable.deviceList.remove(index);
        InputTable.discovering.remove(index);
    }
	public void setInput(int index,  List<String> in) {
		// Expects at least 17 elements. Elements 6 to 10 must parse as ints, or
		// NumberFormatException is thrown partway, after earlier columns were already written.
		InputTable.sessionKey.set(index, in.get(0));
		InputTable.sessionId.set(index, in.get(1));
		InputTable.tvId.set(index, in.get(2));
		InputTable.socketSession.set(index, in.get(3));
		InputTable.responseBuffers.set(index, in.get(4));
		InputTable.stringSlots.set(index, in.get(5));

		InputTable.pinStatus.set(index, Integer.parseInt(in.get(6)));
		InputTable.deviceAddress.set(index, Integer.parseInt(in.get(7)));
		InputTable.connecting.set(index, Integer.parseInt(in.get(8)));
	    InputTable.ssdpSocket.set(index, Integer.parseInt(in.get(9)));
		InputTable.searching.set(index, Integer.parseInt(in.get(10)));
		InputTable.pairingApi.set(index, in.get(11));

		// element 12 holds the row index and is not stored
		InputTable.multicastSocket.set(index, in.get(13));
		InputTable.lastSearchTime.set(index, in.get(14));
		InputTable.deviceList.set(index, in.get(15));
			InputTable.discovering.set( index, in.get(16));
	}

	public void setCommand(int index, String cmd){
			// Writes element 11, the same column getCommand and indexOfTag read.
			InputTable.pairingApi.set( index, cmd );
	}

	public void setUserLabel(int index, String userLabel){
            // Writes element 16 (discovering).
            InputTable.discovering.set(index, userLabel);
	}

	public void setModelName(int index, String modelName){
		// Writes element 1, the column findByName searches.
		InputTable.sessionId.set( index, modelName );
	}

    public void setInputType(int index, String inType){
        InputTable.tvId.set( index, inType );
    }

	public void setSlot(int index, int slot){
		// Writes element 6, the column indexOfSlot searches.
		InputTable.pinStatus.set( index, slot );
	}

	public void setLayoutId(int index, int layoutId){
		// Skipped when there are no rows. Otherwise the index must exist.
		if( InputTable.deviceAddress.size()>0 ) InputTable.deviceAddress.set(index, layoutId);
	}

	public void setProductNum(int index, int prodnum){
		// Writes element 8, the column findByProduct and indexOfProduct search.
		InputTable.connecting.set( index, prodnum );
	}

	public void setPosition(int index, int position){
		// Writes element 9.
		InputTable.ssdpSocket.set( index, position );
	}

    public void setSubtype(int index, String inSubType){
        // Writes element 4.
        InputTable.responseBuffers.set( index, inSubType );
    }

    public void setAlias(int index, String userLabel){


        // Writes element 5.
        InputTable.stringSlots.set( index, userLabel );
    }

}
