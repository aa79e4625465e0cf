/*
 * The "add member" cell of a member grid was tapped.
 */
package cn.velvirio.sc_uni_app.view.meeting;

public interface IAddMemberAction {
    void addMember();
}
