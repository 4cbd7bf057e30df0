/*
 * Wraps the attach control that the branding calls for: an ImageView that swaps on/off images for
 * VODAFONE, and a JFXToggleButton otherwise. The constructor picks the node once and removes the
 * other control from the header grid pane. add() then inserts the chosen node at most once.
 * setSelected casts the node by checking the branding again, so the branding must be the same as
 * at construction.
 */
package com.norlelor.nbeasy.view.toggleButton;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.view.Branding;
import com.jfoenix.controls.JFXToggleButton;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class AttachToggleButton {
	private Controller controller;
	private Node node;

	public AttachToggleButton(Controller controller) {
		this.controller = controller;
		this.node = initialNode();
	}
	
	public void setDisable(Boolean disable){
		node.setDisable(disable);
    	if(controller.getBranding()==Branding.VODAFONE) {
    		// Only the VODAFONE image is dimmed when disabled. The toggle button relies on its own
    		// disabled look.
    		node.setOpacity(disable?0.6:1.0);
    	}	
	}
	public void setSelected(Boolean selected){
		if(controller.getBranding()==Branding.VODAFONE) {
    		((ImageView)node).setImage(new Image(selected?"vodafone/vf-on.png":"vodafone/vf-off.png"));    		
    	}else {
    		((JFXToggleButton)node).setSelected(selected);    
    	}
	}
	
	public void setVisible(boolean visible) {
		node.setVisible(visible);
	}
	
	public void add() {
		if(controller.getHeaderGridPane().getChildren().indexOf(node)==-1) 
			controller.getHeaderGridPane().getChildren().add(node);	
	}
	
	/**
	 * The control not used by the current branding is taken out of the header grid pane so the two
	 * never appear together.
	 */
	private Node initialNode(){    
		if(controller.getBranding()==Branding.VODAFONE) {
			if(controller.getHeaderGridPane().getChildren().indexOf(controller.getAttachToggleButton())!=-1) 
				controller.getHeaderGridPane().getChildren().remove(controller.getAttachToggleButton());    				
			return controller.getAttachVFToggleButton();
			
		}else {
			if(controller.getHeaderGridPane().getChildren().indexOf(controller.getAttachVFToggleButton())!=-1) 
	    		controller.getHeaderGridPane().getChildren().remove(controller.getAttachVFToggleButton());
			return controller.getAttachToggleButton();
		}	
	}

}
