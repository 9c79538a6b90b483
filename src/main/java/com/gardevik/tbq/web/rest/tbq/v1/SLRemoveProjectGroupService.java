/*
 * Deletes a project group by ID. When the delete reports success, it publishes a "Remove"
 * notification naming the group and the sending ClientID. The work runs in a block synchronized on
 * ProjectGroup.lock, so it is serialized with any other code that locks the same object.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.ProjectGroup;
import com.gardevik.tbq.sqlite.services.ProjectGroupService;

import javax.jms.JMSException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLRemoveProjectGroupService extends TBQAbstractService implements TBQService{

	@Autowired
	ProjectGroupService projectGroupService;
	@Override
	protected boolean isRequestValidate(JSONObject request) {
		// Only the presence of ID is checked. A value that getInteger cannot convert throws from
		// doExcute, which does not catch it.
		String groupID = request.getString("ID");
		if(groupID == null)
			return false;
		return true;
	}

	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		synchronized (ProjectGroup.lock) {
			JSONObject resultJson = new JSONObject();
			Integer groupID = request.getInteger("ID");	
			boolean result = projectGroupService.delete(groupID);		
			if(result){			
				sendMsg(groupID,request);			
		   		resultJson.put("statuscode", ecSucc);		
	    	}
		   else{		
			   resultJson.put("statuscode", ecFail);		
	        }		
			return resultJson;		
		}		
	}

	

/**
 * A JMSException from the publish is printed and swallowed, so the caller still answers ecSucc
 * after a successful delete.
 */
public void sendMsg (Integer groupID,JSONObject request){		
    try{		
    	// 发送通知消息		
        JSONObject jsMsg = new JSONObject();
	    jsMsg.put("notifymsg_type", "notifymsg_projectGroup");		    
	    jsMsg.put("Command", "Remove");		    		    

		JSONObject jsContent = new JSONObject();
		jsContent.put("GroupID", groupID);
	    jsMsg.put("notifymsg_from", request.getString("ClientID"));		    		    
	    jsMsg.put("notifymsg_content", jsContent);		    
	    		    
	    MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());		    
	    		    
	    }catch(JMSException e){		    		    
       e.printStackTrace();		    		   
       		}		
    }		

}
