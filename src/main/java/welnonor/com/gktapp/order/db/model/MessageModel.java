/*
 * Plain bean in which every attribute is a String, times and states included, so nothing here
 * parses, checks or defaults a value, and any field not set stays null.
 */
package welnonor.com.gktapp.order.db.model;

/**
 * One chat or push message. The field names are the columns of the local message table
 * (MessagePersistenceContract): MessageRepository copies them by reflection, fastjson by name.
 */
public class MessageModel {
    /**
     * The field names are all lower case because the reflective copy and fastjson match on the
     * exact spelling; renaming a field breaks its link to its column or JSON key.
     */
    private String messageid;
    private String title;
    private String content;
    private String contenttype;
    private String messagetype;
    private String senderid;
    private String sendername;
    private String senderorgid;
    /**
     * Times are kept as the text supplied; their format is not checked here.
     */
    private String sendertime;
    private String receiverid;
    private String receivername;
    private String receivertime;
    /**
     * conversationid and conversationstate are stored apart from state; setting one never changes
     * another.
     */
    private String conversationid;
    private String conversationstate;
    private String state;
    /**
     * localpath and filename are independent fields; nothing here keeps them consistent with each
     * other.
     */
    private String localpath;
    private String filename;

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContenttype() {
        return contenttype;
    }

    public void setContenttype(String contenttype) {
        this.contenttype = contenttype;
    }

    public String getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getSenderorgid() {
        return senderorgid;
    }

    public void setSenderorgid(String senderorgid) {
        this.senderorgid = senderorgid;
    }

    public String getSendertime() {
        return sendertime;
    }

    public void setSendertime(String sendertime) {
        this.sendertime = sendertime;
    }

    public String getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(String receiverid) {
        this.receiverid = receiverid;
    }

    public String getReceivername() {
        return receivername;
    }

    public void setReceivername(String receivername) {
        this.receivername = receivername;
    }

    public String getReceivertime() {
        return receivertime;
    }

    public void setReceivertime(String receivertime) {
        this.receivertime = receivertime;
    }

    public String getConversationid() {
        return conversationid;
    }

    public void setConversationid(String conversationid) {
        this.conversationid = conversationid;
    }

    public String getConversationstate() {
        return conversationstate;
    }

    public void setConversationstate(String conversationstate) {
        this.conversationstate = conversationstate;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
