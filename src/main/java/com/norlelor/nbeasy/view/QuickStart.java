/*
 * Handles the quick-start panel: cell-info enable state, PLMN selection, the demo upload to the
 * cloud, the transmit progress bar and the PLMN combo box. The device type and the combo box
 * selection model are read once in the constructor, so plmnAction acts on the device that was
 * active at that time. For VOD_EXL devices a PLMN change writes a modem profile number and then
 * cycles the serial port around a block of AT commands. Other devices only pick an operator from
 * the branding list. The demo upload runs in a background Service task.
 */
package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.Operator;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.network.Profile;
import com.norlelor.nbeasy.model.parsing.Result;
import com.norlelor.nbeasy.tools.Time;

import java.util.Map;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.SingleSelectionModel;

public class QuickStart {
	
	private Controller ctr;
	private final DeviceType deviceType;
	private final SingleSelectionModel<String>  selectionModel;

	public QuickStart(Controller controller){
		ctr=controller;
		deviceType=ctr.getActiveDevice().getDeviceType();
		selectionModel = ctr.getComboBoxPLMN().getSelectionModel();
	}
	
    /////////////////Cell Info////////////////////////
	
	public void disableCellInfo(boolean value){		
		ctr.getCellInfoButton().setDisable(value);
		ctr.getCellInfoTable().setDisable(value);
		// Disabled parts are dimmed to 0.2 opacity rather than hidden.
		ctr.getCellInfoImage().setOpacity(value?0.2:1.0);
		ctr.getCellInfoLabel().setOpacity(value?0.2:1.0);	
	}
	
	/////////////////////PLMN/////////////////////////

    @FXML
    public void plmnAction(){
    	if(deviceType==DeviceType.VOD_EXL){
    		Profile profile=new Profile(ctr);    		
    		int numberFromProfile;
    		numberFromProfile=findNumberFromProfile(profile.readAll(), selectionModel.getSelectedItem());
    		// Nothing is done when the selected name is not in the profile map (-1) or is already
    		// the default profile, which avoids cycling the port needlessly.
    		if(numberFromProfile==profile.readDefault()||numberFromProfile==-1) return;    		
    		profile.set(numberFromProfile);   
    		// The port is closed and reopened both before and after the detach commands are sent,
    		// and each step waits until the connection state has actually changed.
    		secureClosureOfPort();
    		searchAndOpenPort();
    		detachAndEnableIndication();   		
    		secureClosureOfPort();
    		searchAndOpenPort();  		  				      		
    	}else{
        	Platform.runLater(()->{
        		Operator []plmns=ctr.getBranding().getOperators().toArray(new Operator[0]);
        		if(ctr.isUserPLMN()){
        			// With a user PLMN the combo index maps straight to the operator array, and no
        			// selection (-1) falls back to the first operator. Without it the index is
        			// shifted by one, so selection 0 picks plmns[1].
        			if(selectionModel.getSelectedIndex()==-1){
        				ctr.setOperator(plmns[selectionModel.getSelectedIndex()+1]);
        			}else{
        				ctr.setOperator(plmns[selectionModel.getSelectedIndex()]);
        			}
        		}else{
        			ctr.setOperator(plmns[selectionModel.getSelectedIndex()+1]);        			
        		}
            });    		    		
    	}
    }
    
    private void detachAndEnableIndication(){
		// The status is marked DETACHED before cfun(0) is sent, which in 3GPP TS 27.007 puts the
		// modem into minimum functionality.
		ctr.setModemStatus(ModemStatus.DETACHED);
		ctr.send(Sara_R4.getSetCommands().cfun(0));
		ctr.send(Sara_R4.getSetCommands().cmee(1));
		ctr.send(Sara_R4.getSetCommands().cmer(3, 0, 0, 2, 0));
		ctr.send(Sara_R4.getSetCommands().ucind(2054));
	
		ctr.send(Sara_R4.getActionCommands().ate0());
    }
    
    private void searchAndOpenPort(){    	
    	// Up to 12,001 open attempts 10 ms apart, roughly two minutes. On the last attempt only an
    	// error notification is set, and the method returns normally either way.
    	for(int j=0;j<=12000;j++){
    		ctr.comPortOpen(ctr.getActiveDevice().getPort(),ctr.getActiveDevice().getBaudrate());
    		if(ctr.getSerialComm().isConnected()) break;
    		if(j==12000)ctr.setNotificationErrorText("This port appears to have been shutdown or disconnected");
    		Time.pause(10);
    	}
    }    
    
    private void secureClosureOfPort(){  
    	ctr.commPortClose();
    	// Polls until the port reports disconnected, with the same limit and notification as
    	// searchAndOpenPort.
    	for(int j=0;j<=12000;j++){
    		if(ctr.getSerialComm().isConnected()==false) break;
    		if(j==12000)ctr.setNotificationErrorText("This port appears to have been shutdown or disconnected");
    		Time.pause(10);
    	}     	
    }
    
    /**
     * Returns the first key whose value equals name, parsed as an int, or -1 if none matches. A
     * matching key that is not numeric throws NumberFormatException.
     */
    private int findNumberFromProfile(Map<String, String> map, String name){
    	// With several keys mapping to the same name, which one is returned depends on the map's
    	// iteration order.
    	for (Map.Entry<String, String> entry : map.entrySet()) {
    	    if (entry.getValue().equals(name)){
    	    	return Integer.parseInt(entry.getKey());
    	    }
    	}
    	return -1;
    }

    ////////////////////// Data center ///////////////////////
    
	public void buttonDemoTransmitAction(){
		// The Task's call runs off the JavaFX thread, so the cursor reset is posted back with
		// Platform.runLater.
		Service<Void> sendDemoString = new Service<Void>() { 
			@Override  
			protected Task<Void> createTask() {
	    		return new Task<Void>() {          
                    @Override
                    protected Void call() {
                    	if(ctr.getActiveDevice().getModemStatus().isAttached()){ 
                    		// The cell info is refreshed only for the exact ATTACHED status, even
                    		// though isAttached admitted this branch.
                    		if(ctr.getActiveDevice().getModemStatus()==ModemStatus.ATTACHED) ctr.cellInfoUpdate();
                    		Result result=ctr.sendDemoStringWithTime(ctr.getTransmitTextField().getText(),Time.timedMMyyyyHHmmss());
                    		Platform.runLater(() -> ctr.getFirstGridPane().setCursor(Cursor.DEFAULT));                       		
                            // A missing HTTP status raises no notification. Only a status that
                            // reports failure is shown, with its code and description.
                            if(result.getHttpResponseStatus()!=null){
                            	if(result.getHttpResponseStatus().isStatusSuccessful()==false){
                            		ctr.setNotificationErrorText(ctr.getLanguage("string.cloudResponse")+": "+result.getHttpResponseStatus().getValue()+" "+result.getHttpResponseStatus().getDescription());                                                		
                            	}
                            }             
                    	}else{
                    		// When the modem is not attached, the button triggers an attach
                    		// attempt instead of sending.
                    		ctr.attachAndDetachToNetwork();
                    	}                    	    					
						return null;
					}
				};
			}						
		};
		sendDemoString.start();
	}
	
	public void buttonIotManagerAction(){
		ctr.openLink(ctr.getBranding().getLinkToCloud());
	}
    
    public void removeProgressBarFromVBoxTransmit(){   	
    	// The indexOf checks keep the progress bar in the VBox at most once, so repeated add or
    	// remove calls are harmless.
    	if(ctr.getTransmitVBox().getChildren().indexOf(ctr.getTransmitProgressBar())!=-1) 
    		ctr.getTransmitVBox().getChildren().remove(ctr.getTransmitProgressBar());    	
    }
    public void addProgressBarToVBoxTransmit(){
    	if(ctr.getTransmitVBox().getChildren().indexOf(ctr.getTransmitProgressBar())==-1){
    		ctr.getTransmitVBox().getChildren().add(ctr.getTransmitProgressBar());
    		ctr.getTransmitProgressBar().setPrefWidth(220.0);
    	}
    }
    
	public void setVisiblePLMN(boolean visible, boolean disable){
		ctr.getComboBoxPLMN().setVisible(visible);
		ctr.getComboBoxPLMN().setDisable(disable);
    	// The device type is read again here rather than taken from the field. VOD_EXL devices get
    	// no add image.
    	if(ctr.getActiveDevice().getDeviceType()!=DeviceType.VOD_EXL){
			ctr.getImageAdd().setVisible(visible);
			ctr.getImageAdd().setOpacity(disable?0.3:0.8);
			ctr.getImageAdd().setDisable(disable);
    	}
	} 

	
}
