package cz.zcu.fav.kiv.cs;

/**
 * who is the internal ID of the affected process. message is ALL, NULLMSG, SHORTMSG or exact text
 * to match.
 */
final class CancelInfo
{ // object to indicate a message for CANCELING
  // ID of process and message with which it has to be canceled

  String message;
  int who;
  
  public CancelInfo(int who, String message){ 
    this.who=who; this.message=message; 
  }  
}
